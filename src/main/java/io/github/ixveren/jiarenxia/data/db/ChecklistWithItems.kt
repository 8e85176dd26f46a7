package io.github.ixveren.jiarenxia.data.db

/** A checklist aggregate: the checklist plus its items. */
data class ChecklistWithItems(
    val checklist: ChecklistEntity,
    val items: List<ChecklistItemEntity>,
)
