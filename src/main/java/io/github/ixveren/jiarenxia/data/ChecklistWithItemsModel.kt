package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Checklist
import io.github.ixveren.jiarenxia.core.model.ChecklistItem

/** 清单及其条目 */
data class ChecklistWithItemsModel(
    val checklist: Checklist,
    val items: List<ChecklistItem>,
)
