/*
 * Closed set of restore-flow states: idle, asking for a password, working under a label, and
 * confirming a backup summary.
 */
package io.github.ixveren.jiarenxia.ui.restore

import io.github.ixveren.jiarenxia.data.backup.BackupSummary

sealed interface RestoreStep {
    data object Idle : RestoreStep
    data object AskPassword : RestoreStep
    data class Working(val label: String) : RestoreStep
    data class Confirm(val summary: BackupSummary, val overwrites: Boolean) : RestoreStep
}
