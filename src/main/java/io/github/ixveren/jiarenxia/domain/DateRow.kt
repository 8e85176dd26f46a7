package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.model.ImportantDateType

import java.time.LocalDate

/**
 * 重要日期的一行：某人的某个日期，以及「距今 X 天」。
 */
data class DateRow(
    val kind: ImportantDateType,
    val personId: String,
    val label: String,
    val daysUntil: Int,
    /** 实际公历日期（用于排序与显示）。 */
    val occurrence: LocalDate,
    /** 年份说明文本；无则 null。 */
    val yearLabel: String? = null,
    /** 农历文本；无则 null。 */
    val lunarText: String? = null,
    val milestoneDays: Int? = null,
)
