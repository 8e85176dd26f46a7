package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** A checklist item within a group, optionally linked to a person. */
@Entity(
    tableName = "checklist_items",
    foreignKeys = [ForeignKey(
        entity = ChecklistEntity::class,
        parentColumns = ["id"],
        childColumns = ["checklistId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("checklistId")],
)
/**
 * checklistId must name an existing checklist row, or the insert fails the foreign key. Deleting
 * that checklist deletes its items. The index covers per-checklist lookups and the cascade.
 */
data class ChecklistItemEntity(
    @PrimaryKey val id: String,
    val checklistId: String,
    val groupName: String,
    val title: String,
    val note: String?,
    val checked: Boolean,
    val sortOrder: Int,
    val personId: String?,
    val taskId: String? = null,        // id of the task generated from this item
    val createdAt: Long,
    val updatedAt: Long,
)
