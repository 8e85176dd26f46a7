/*
 * Builds Chinese display text for lunar months, days and whole birthdays. Only nextSolarHint does
 * a real conversion, through BirthdayMath.nextOccurrence.
 */
package io.github.ixveren.jiarenxia.domain.lunar

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import java.time.LocalDate

/** 显示格式，用于在不需要实际转换时生成 "农历初七" 之类的文字。 */
object LunarFormat {
    private val MONTH_NAMES = listOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val DIGITS = listOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    fun monthName(month: Int, leap: Boolean = false): String {
        // A month outside 1..12 falls back to a number, e.g. 13 gives "13月".
        val base = MONTH_NAMES.getOrElse(month - 1) { "${month}月" }
        return (if (leap) "闰" else "") + base
    }

    fun monthNames(leapMonth: Int? = null): List<String> =
        (1..12).map { m -> monthName(m, leap = m == leapMonth) }

    /**
     * Examples: 7 gives 初七, 15 gives 十五, 23 gives 廿三.
     */
    fun dayName(day: Int): String = when {
        day in 1..10 -> "初" + DIGITS[day]
        day in 11..19 -> "十" + DIGITS[day - 10]
        day == 20 -> "二十"
        day in 21..29 -> "廿" + DIGITS[day - 20]
        day == 30 -> "三十"
        else -> day.toString()
    }

    fun formatBirthday(b: BirthdayValue?): String = when {
        b == null -> "未填写"
        b.calendar == CalendarType.SOLAR ->
            if (b.date.year != null) "${b.date.year}年${b.date.month}月${b.date.day}日"
            else "${b.date.month}月${b.date.day}日（未填年份）"
        else -> {
            val md = monthName(b.date.month, b.leapMonth) + dayName(b.date.day)
            // Without a year, the text is marked 未填年份.
            if (b.date.year != null) "农历 ${b.date.year}年$md" else "农历 $md（未填年份）"
        }
    }

    /** 精简农历标签，如 "农历正月初七"。如果不是农历日期，则为空。 */
    fun lunarShort(b: BirthdayValue?): String? =
        if (b == null || b.calendar != CalendarType.LUNAR) null
        else "农历" + monthName(b.date.month, b.leapMonth) + dayName(b.date.day)

    /** 下一次生日的公历提示，如 "今年公历 5月15日"；无法计算时为空。 */
    fun nextSolarHint(b: BirthdayValue, today: LocalDate, lunar: LunarCalendar): String? {
        val next = BirthdayMath.nextOccurrence(b, today, lunar) ?: return null
        // Any year other than today's is labelled 明年.
        val prefix = if (next.year == today.year) "今年" else "明年"
        return "${prefix}公历 ${next.monthValue}月${next.dayOfMonth}日"
    }
}
