package io.github.ixveren.jiarenxia.data.db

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
            childColumns = ["personId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("personId"), Index("recordedEpochDay")],
)
/**
 * Deleting a person deletes its facts through the cascade; personId and recordedEpochDay are
 * indexed for lookups by person and by recorded day.
 */
data class PersonFactEntity(
    @PrimaryKey val id: String,
    val personId: String,
    val category: String,
    val label: String?,
    val content: String,
    val recordedEpochDay: Long,
    val createdAt: Long,
    val updatedAt: Long,
)
