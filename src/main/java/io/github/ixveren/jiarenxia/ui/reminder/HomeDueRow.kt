package io.github.ixveren.jiarenxia.ui.reminder

/** 提醒行 UI 模型。 */
data class HomeDueRow(
    val planId: String,
    val label: String,
    /** 距上次的天数；可为 null。 */
    val daysSinceLast: Int?,
)
