/*
 * Computes birthday dates for solar and lunar entries, handing every lunar conversion to the given
 * LunarCalendar. nextOccurrence finds the next birthday on or after today, and daysUntil counts
 * the days to it. resolveBirthDate merges several entries into one solar birth date for age.
 */
package io.github.ixveren.jiarenxia.domain.lunar

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 生日数学集合。农历换算通过 [LunarCalendar] 完成。
 */
object BirthdayMath {

    /** 将生日转换为公历日期；如果是农历未填年则返回 null。 */
    fun solarBirthDate(b: BirthdayValue, lunar: LunarCalendar): LocalDate? =
        if (b.calendar == CalendarType.SOLAR) b.date.toLocalDateOrNull()
        else b.date.year?.let { lunar.toSolar(it, b.date.month, b.date.day, b.leapMonth) }

    /**
     * 从 [today] 开始的下一次生日为公历日期；
     * 农历转换为公历。如果闰月当年不存在，则退回到正常月份。
     */
    fun nextOccurrence(b: BirthdayValue, today: LocalDate, lunar: LunarCalendar): LocalDate? {
        if (b.calendar == CalendarType.SOLAR) return b.date.nextOccurrence(today)
        val ly = lunar.fromSolar(today).year
        // Tries today's lunar year minus one, then that year, then plus one, keeping the first
        // date on or after today. For example, a birthday already past this lunar year resolves in
        // ly + 1.
        return listOf(ly - 1, ly, ly + 1)
            .firstNotNullOfOrNull { y -> occurrenceInLunarYear(b, y, lunar)?.takeIf { it >= today } }
    }

    /** [today] 到下一次生日的天数（0 = 今天）。 */
    fun daysUntil(b: BirthdayValue, today: LocalDate, lunar: LunarCalendar): Int? =
        nextOccurrence(b, today, lunar)?.let { ChronoUnit.DAYS.between(today, it).toInt() }

    /** 将标签的所有生日解析为一个公历日期（用于年龄）。
     * 如果标签已解析但日期不同，则冲突。 */
    fun resolveBirthDate(values: List<BirthdayValue>, lunar: LunarCalendar): ResolvedBirthDate {
        // Because of distinct(), entries that map to the same solar date are not a conflict.
        // Entries without a solar date are dropped.
        val dates = values.mapNotNull { solarBirthDate(it, lunar) }.distinct()
        return when {
            dates.size > 1 -> ResolvedBirthDate(date = null, conflict = true)
            dates.isEmpty() -> ResolvedBirthDate(date = null, conflict = false)
            else -> ResolvedBirthDate(dates.first(), conflict = false)
        }
    }

    private fun occurrenceInLunarYear(b: BirthdayValue, lunarYear: Int, lunar: LunarCalendar): LocalDate? {
        val month = b.date.month
        // Uses the leap month only if this year's leap month is the stored month. Otherwise it
        // falls back to the ordinary month.
        val leap = b.leapMonth && lunar.leapMonthOf(lunarYear) == month
        val maxDay = lunar.daysInMonth(lunarYear, month, leap) ?: return null
        // Clamps the day to the month length, so day 30 in a 29-day month becomes 29.
        return lunar.toSolar(lunarYear, month, minOf(b.date.day, maxDay), leap)
    }
}
