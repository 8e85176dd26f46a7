/*
 * Holds one phone number per row in phone_numbers, each row tied to a person row through personId.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import io.github.ixveren.jiarenxia.core.model.PhoneLabel
import io.github.ixveren.jiarenxia.core.model.PhoneStatus

/**
 * Deleting a person cascades to delete all of that person's numbers. The personId index serves
 * lookups by person and that cascade.
 */
@Entity(
    tableName = "phone_numbers",
    foreignKeys = [ForeignKey(
        entity = PersonEntity::class,
        parentColumns = ["id"],
        childColumns = ["personId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("personId")],
)
data class PhoneNumberEntity(
    @PrimaryKey val id: String,
    val personId: String,
    val number: String,
    val label: PhoneLabel,
    val status: PhoneStatus,
    val isPrimary: Boolean,
    val note: String?,
    val createdAt: Long,
    val updatedAt: Long,
)
