package io.github.ixveren.jiarenxia.domain.lunar

import java.time.LocalDate

/**
 * 农历转换的边界，确保域逻辑与Android解耦。
 * 在测试中可使用虚假实现；生产实现基于 ICU [android.icu.util.ChineseCalendar]。
 */
interface LunarCalendar {
    /** 将农历日期转换为公历。如果日期无效则返回 null（例如第 30 天不存在）。 */
    fun toSolar(year: Int, month: Int, day: Int, leap: Boolean): LocalDate?

    /** 将公历日期转换为农历。 */
    fun fromSolar(date: LocalDate): LunarDate

    /** 指定农历年闰月的月份号 (1..12)，如果没有闰月则为 null。 */
    fun leapMonthOf(lunarYear: Int): Int?

    /** 指定农历年和月份的天数（29/30），没有则为 null。 */
    fun daysInMonth(lunarYear: Int, month: Int, leap: Boolean): Int?
}
