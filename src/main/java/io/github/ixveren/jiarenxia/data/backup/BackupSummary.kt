/*
 * Counts persons, relationships, birthdays, avatars, tasks and anniversaries; tasks and
 * anniversaries default to zero.
 */
package io.github.ixveren.jiarenxia.data.backup

data class BackupSummary(
    val createdAt: Long?,
    val appVersion: String?,
    val persons: Int,
    val relationships: Int,
    val birthdays: Int,
    val avatars: Int,
    val tasks: Int = 0,
    val anniversaries: Int = 0,
    val selfName: String?
)
