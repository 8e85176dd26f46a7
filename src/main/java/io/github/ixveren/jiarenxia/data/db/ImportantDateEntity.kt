/*
 * Room row for a dated event of one person: year is nullable so month and day can stand alone,
 * calendarType names the calendar that month and day count in, isLeapMonth qualifies the month,
 * and deleting the person cascades to the row.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType

@Entity(
    tableName = "important_dates",
    foreignKeys = [ForeignKey(
        entity = PersonEntity::class,
        parentColumns = ["id"],
        childColumns = ["personId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("personId")],
)
data class ImportantDateEntity(
    @PrimaryKey val id: String,
    val personId: String,
    val type: ImportantDateType,
    val year: Int?,
    val month: Int,
    val day: Int,
    val calendarType: CalendarType,
    val isLeapMonth: Boolean = false,
    val note: String?,
    val createdAt: Long,
    val updatedAt: Long,
)
