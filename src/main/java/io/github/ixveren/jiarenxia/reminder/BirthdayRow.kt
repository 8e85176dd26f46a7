/*
 * Home-screen birthday row in which one person's solar and lunar birthdays share a single record.
 * The getters treat the first list entry as the main birthday and format the first lunar entry as
 * secondary text.
 */
package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.domain.lunar.LunarFormat
import java.time.LocalDate

/**
 * 首页生日行（领域）。公历/农历合并为同一记录：[birthdays] 为合并列表；
 * [daysUntil] 为剩余天数；[nextSolar] 为公历日期。
 */
data class BirthdayRow(
    val person: Person,
    val birthdays: List<BirthdayValue>,
    val title: String?,
    val daysUntil: Int,
    val reminderEnabled: Boolean,
    val nextSolar: LocalDate,
) {
    /** 主展示生日：合并后列表首项。 */
    val birthday: BirthdayValue get() = birthdays.first()
    /**
     * True when more than one birthday was merged into this row.
     */
    val merged: Boolean get() = birthdays.size > 1
    /** 农历日期文案（合并行副文）：取列表中的农历项，无则 null。 */
    val lunarText: String? get() = birthdays.firstOrNull { it.calendar == CalendarType.LUNAR }?.let { LunarFormat.lunarShort(it) }
}
