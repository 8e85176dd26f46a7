/*
 * Describes a checklist with optional person and pregnancy ids; timestamps default to 0.
 */
package io.github.ixveren.jiarenxia.core.model

data class Checklist(
    val id: String,
    val kind: ChecklistKind,
    val title: String,
    val personId: String?,
    val pregnancyId: String?,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)
