package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A checklist. */
@Entity(tableName = "checklists")
data class ChecklistEntity(
    @PrimaryKey val id: String,
    val kind: String,
    val title: String,
    val personId: String?,             // owning person
    val pregnancyId: String?,
    val createdAt: Long,
    val updatedAt: Long,
)
