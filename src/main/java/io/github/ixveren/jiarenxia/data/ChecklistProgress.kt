package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Checklist

/** 清单进度 */
data class ChecklistProgress(
    val checklist: Checklist,
    val checkedCount: Int,
    val totalCount: Int,
)
