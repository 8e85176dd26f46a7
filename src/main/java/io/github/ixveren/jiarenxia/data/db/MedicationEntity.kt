/*
 * Room entity holding one medication plan per row in the "medications" table, keyed by a string id
 * and tied to a person through personId, which is indexed so per-person queries avoid scanning
 * every row.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A person's medication plan row. */
@Entity(
    tableName = "medications",
    indices = [Index("personId")],
)
data class MedicationEntity(
    @PrimaryKey val id: String,
    val personId: String,
    val name: String,
    val dose: String?,
    val spec: String?,
    val meal: String?,
    val usage: String,
    val courseDays: Int?,
    val startEpochDay: Long,
    val purpose: String?,
    val note: String?,
    val refillEpochDay: Long?,
    val stoppedEpochDay: Long?,
    val createdAt: Long,
    val updatedAt: Long,
)
