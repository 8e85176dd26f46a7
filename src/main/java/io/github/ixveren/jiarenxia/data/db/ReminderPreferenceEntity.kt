/*
 * Describes a reminder_preferences row that links one important date to an on/off reminder setting
 * with creation and update times. Deleting the important date cascades to this row, and through
 * reminder_offsets on to its offsets.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "reminder_preferences",
    foreignKeys = [
        ForeignKey(
            entity = ImportantDateEntity::class,
            parentColumns = ["id"],
            childColumns = ["important_date_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("important_date_id")]
)
data class ReminderPreferenceEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "important_date_id") val importantDateId: String,
    val enabled: Boolean,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
