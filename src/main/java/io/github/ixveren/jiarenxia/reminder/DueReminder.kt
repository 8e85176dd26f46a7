package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import java.time.LocalDate

/**
 * 一条到期提醒（领域）。不触碰任何 Android UI/框架类型。
 */
data class DueReminder(
    val personId: String,
    val name: String,
    val title: String?,
    val daysBefore: Int,
    val occurrence: java.time.LocalDate? = null,
    val kind: ImportantDateType = ImportantDateType.BIRTHDAY_SOLAR,
    val partnerName: String? = null,
    val partnerTitle: String? = null,
    val isSelfEntry: Boolean = false,
    val partnerIsSelf: Boolean = false,
    /** 生日农历日期文案。 */
    val lunarDateText: String? = null,
    /** 年份标签。 */
    val yearLabel: String? = null,
    /** 合并提醒的各生日部分。 */
    val birthdayParts: List<BirthdayPart> = emptyList(),
    /** 合并生日个数（0=单条）。 */
    val birthdayCount: Int = 0,
    /** 里程碑天数。 */
    val milestoneDays: Int? = null,
    /** 伴侣标签文案。 */
    val partnerLabel: String? = null,
)
