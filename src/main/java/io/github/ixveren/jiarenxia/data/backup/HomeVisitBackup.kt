/*
 * Value-equal record pairing an id, a day interval, two timestamps and member ids.
 */
package io.github.ixveren.jiarenxia.data.backup

data class HomeVisitBackup(
    val id: String,
    val intervalDays: Int,
    val createdAt: Long,
    val updatedAt: Long,
    val memberIds: List<String>,
)
