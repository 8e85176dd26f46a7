/*
 * Room maps each PersonFactEntity to one row of the person_facts table, tied to a person row
 * through person_id. The foreign key cascades on delete, so removing the PersonEntity row with
 * that id also removes every fact pointing at it. The indices on person_id and recorded_epoch_day
 * serve lookups by person and by date.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A fact recorded about a person, dated by [recordedEpochDay].
 *
 * [label] is optional; [category] is stored as a string.
 */
@Entity(
    tableName = "person_facts",
    foreignKeys = [
        ForeignKey(
            entity = PersonEntity::class,
            parentColumns = ["id"],
            childColumns = ["person_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("person_id"), Index("recorded_epoch_day")],
)
/**
 * Every column except label is non-null, so callers must supply category, content and all three
 * time values on each insert.
 */
data class PersonFactEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "person_id") val personId: String,
    val category: String,
    val label: String?,
    val content: String,
    @ColumnInfo(name = "recorded_epoch_day") val recordedEpochDay: Long,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
