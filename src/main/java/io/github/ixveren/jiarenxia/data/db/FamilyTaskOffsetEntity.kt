/*
 * Maps one family_task_offsets row: a text primary key, the owning task's id in task_id, and an
 * integer days_before.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "family_task_offsets",
)
data class FamilyTaskOffsetEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "task_id") val taskId: String,
    @ColumnInfo(name = "days_before") val daysBefore: Int,
)
