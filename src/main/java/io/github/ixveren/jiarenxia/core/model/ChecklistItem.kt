/*
 * One checklist entry, grouped under groupName within checklistId; checked starts false and the
 * optional person and task links default to null.
 */
package io.github.ixveren.jiarenxia.core.model

data class ChecklistItem(
    val id: String,
    val checklistId: String,
    val groupName: String,
    val title: String,
    val note: String?,
    val checked: Boolean = false,
    val sortOrder: Int,
    /** 关联的人员，可为 null */
    val personId: String? = null,
    /** 关联的任务，可为 null */
    val taskId: String? = null,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
)
