/*
 * Describes one reminder_offsets row: a number of days before a date, tied to one reminder
 * preference. Deleting that preference cascades to its offsets, and the index on
 * reminder_preference_id serves lookups and joins by preference.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "reminder_offsets",
    foreignKeys = [
        ForeignKey(
            entity = ReminderPreferenceEntity::class,
            parentColumns = ["id"],
            childColumns = ["reminder_preference_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("reminder_preference_id")]
)
data class ReminderOffsetEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "reminder_preference_id") val reminderPreferenceId: String,
    @ColumnInfo(name = "days_before") val daysBefore: Int,
)
