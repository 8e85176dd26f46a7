package io.github.ixveren.jiarenxia.ui.checklist

import io.github.ixveren.jiarenxia.core.model.ChecklistItem
import java.time.LocalDate

// 检查单交互回调分组
data class ChecklistCallbacks(
    val onToggle: (ChecklistItem, Boolean) -> Unit = { _, _ -> },
    val onAddItem: (String, String, String?) -> Unit = { _, _, _ -> },
    val onRenameItem: (ChecklistItem, String) -> Unit = { _, _ -> },
    val onDeleteItem: (ChecklistItem) -> Unit = {},
    val onOpenTask: (String) -> Unit = {},
    val onSetTaskDate: (ChecklistItem, LocalDate) -> Unit = { _, _ -> },
    val onDeleteChecklist: () -> Unit = {},
    val onNoticeShown: () -> Unit = {},
    val onErrorShown: () -> Unit = {},
)
