/*
 * Pure date arithmetic for a 280-day pregnancy model, plus Chinese display strings. Every
 * gestational figure comes from the signed day difference between the due date and today, so
 * callers only need a due date, and dueFromLmp turns a last-period date into one. The 322-day
 * last-period window equals 280 plus the 42-day overdue window used by the due-date range check.
 */
package io.github.ixveren.jiarenxia.domain.pregnancy

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.max

/**
 * 孕周/日期算式(纯函数)。
 *
 * 按 280 天计:孕周 = (280 - 剩余天数)/7。
 * 预产期 = 末次月经 + 280。
 */
object PregnancyMath {

    /**
     * Single-digit months and days are not zero-padded.
     */
    private val CN_DATE = DateTimeFormatter.ofPattern("yyyy年M月d日")

    /** 末次月经 → 预产期(+280 天)。 */
    fun dueFromLmp(lmp: LocalDate): LocalDate = lmp.plusDays(280)

    /** 孕期总天数 = 280 - (due - today),不小于 0。 */
    fun gestationalDays(due: LocalDate, today: LocalDate): Int {
        val daysToDue = (due.toEpochDay() - today.toEpochDay()).toInt()
        // Example: a due date 10 days away gives 270 days, which is 38 weeks 4 days; a due date
        // more than 280 days away is clamped to 0.
        return max(280 - daysToDue, 0)
    }

    fun gestationalWeeks(due: LocalDate, today: LocalDate): Int =
        gestationalDays(due, today) / 7

    fun dayInWeek(due: LocalDate, today: LocalDate): Int =
        gestationalDays(due, today) % 7

    /** 距预产期天数(正=还有几天,0=就是今天,负=已过几天)。 */
    fun daysToDue(due: LocalDate, today: LocalDate): Int =
        (due.toEpochDay() - today.toEpochDay()).toInt()

    /** 预产期在 [今天-42, 今天+280] 内(覆盖孕 0 周起、孕满 40 周后 42 天)。 */
    fun isDueInValidRange(due: LocalDate, today: LocalDate): Boolean =
        !due.isBefore(today.minusDays(42)) && !due.isAfter(today.plusDays(280))

    /** 末次月经在 [今天-322, 今天] 内。 */
    fun isLmpInValidRange(lmp: LocalDate, today: LocalDate): Boolean =
        !lmp.isBefore(today.minusDays(322)) && !lmp.isAfter(today)

    /** 「孕 12 周 3 天」。 */
    fun gestationalText(due: LocalDate, today: LocalDate): String =
        "孕 ${gestationalWeeks(due, today)} 周 ${dayInWeek(due, today)} 天"

    /** 「预产期 yyyy年M月d日 · 还有 N 天」。 */
    fun dueLineText(due: LocalDate, today: LocalDate): String {
        val d = daysToDue(due, today)
        val countdown = when {
            d > 0  -> "还有 $d 天"
            d == 0 -> "就是今天"
            else   -> "已过 ${-d} 天"
        }
        return "预产期 ${due.format(CN_DATE)} · $countdown"
    }

    /** 精简行(孕 12 周 3 天 / 今天预产期 / 已过预产期 N 天)。 */
    fun familyShortText(due: LocalDate, today: LocalDate): String {
        val d = daysToDue(due, today)
        return when {
            // Week text is shown only before the due date; after it, the same math would report
            // more than 40 weeks, so the overdue day count is shown instead.
            d > 0  -> gestationalText(due, today)
            d == 0 -> "今天预产期"
            else   -> "已过预产期 ${-d} 天"
        }
    }

    /** 「末次月经 yyyy年M月d日」。 */
    fun lmpLineText(lmp: LocalDate): String = "末次月经 ${lmp.format(CN_DATE)}"
}
