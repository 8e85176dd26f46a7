/*
 * Steps published by BackupExportFlow; Working carries the progress text to show.
 */
package io.github.ixveren.jiarenxia.ui.backup

sealed interface BackupExportStep {
    data object Idle : BackupExportStep
    data object PickExportTarget : BackupExportStep
    data object SetPassword : BackupExportStep
    data class Working(val label: String) : BackupExportStep
}
