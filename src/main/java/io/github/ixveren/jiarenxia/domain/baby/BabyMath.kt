package io.github.ixveren.jiarenxia.domain.baby

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 新生儿标签时间换算（按出生日期差算天数，时区/夏令时无关）：
 *   满月前        → 「出生第 N 天」（出生当天 = 第 1 天）
 *   满月后到一岁前 → 「N 个月 M 天」（M 为 0 时只写「N 个月」）
 *   >= 1 岁       → null
 *
 * 纯 JVM，无 Android 依赖。
 */
object BabyMath {
    /** 出生第 N 天；[today] 早于 [birth] 返回 null。出生当天 = 第 1 天。 */
    fun dayNumber(birth: LocalDate, today: LocalDate): Int? {
        if (today.isBefore(birth)) return null
        // The +1 makes the birth date day 1, so checking on the birth date gives 1.
        return ChronoUnit.DAYS.between(birth, today).toInt() + 1
    }

    /** 满月的日期：出生日 +1 月。 */
    fun fullMonthDate(birth: LocalDate): LocalDate = birth.plusMonths(1)

    /** 满 100 天的日期：出生日 +99 天。 */
    fun hundredDaysDate(birth: LocalDate): LocalDate = birth.plusDays(99)

    /** 满一岁的日期：出生日 +1 年。 */
    fun firstBirthday(birth: LocalDate): LocalDate = birth.plusYears(1)

    /** 正文里的年龄短语；早于出生或 >= 1 岁 → null（不插入年龄片段）。 */
    fun ageText(birth: LocalDate, today: LocalDate): String? {
        if (today.isBefore(birth)) return null
        if (today.isBefore(fullMonthDate(birth))) {
            return "出生第 ${dayNumber(birth, today)} 天"
        }
        // On or after the first birthday there is no phrase, so months stays at most 11 below.
        if (!today.isBefore(firstBirthday(birth))) return null
        // 满月后才进入此分支，整月数 ≥ 1
        val months = 1 + (1..11).takeWhile { !birth.plusMonths((it + 1).toLong()).isAfter(today) }.size
        // The leftover days are counted from birth + months. Born Jan 10, today Apr 12: the anchor
        // is Apr 10, giving "3 个月 2 天".
        val anchor = birth.plusMonths(months.toLong())
        val days = ChronoUnit.DAYS.between(anchor, today).toInt()
        return if (days == 0) "$months 个月" else "$months 个月 $days 天"
    }
}
