/*
 * Sorts non-birthday important dates into "today" and "upcoming" rows over a 30-day window. For
 * each date, BirthdayMath.nextOccurrence gives the next occurrence. The row's title comes from the
 * titles map or the person's name. Rows get an anniversary label when a start year is known, and a
 * lunar month/day hint for lunar dates. When an overview is passed, CoupleCounter milestones for
 * the same window become the same DateRow type and are split by the same zero-day test. Today's
 * rows come back sorted by label and upcoming rows by occurrence date.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.domain.anniversary.CoupleCounter
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.LunarFormat

import java.time.LocalDate
import java.time.temporal.ChronoUnit

object AffairTimeline {

    /**
     * The window is inclusive: a date 30 days away is kept and one 31 days away is dropped. The
     * same value goes to CoupleCounter, so both sources share one window.
     */
    private const val LOOK_AHEAD_DAYS = 30

    /**
     * 按下次发生日构建事项行，返回（今日事项, 未来事项）。
     *
     * - 生日类日期跳过；
     * - 其余日期取下次发生日，距今 0..[LOOK_AHEAD_DAYS] 天内的：今天的归"今日"，其余归"未来"；
     * - [overview] 非空时，再并入 [CoupleCounter] 的夫妻里程碑；
     * - 事项标题优先用 [titles] 中的称呼，没有则用姓名。
     * - 今日事项按标题排序，未来事项按发生日排序。
     */
    fun dateRows(
        dates: List<DateEntry>,
        titles: Map<String, String>,
        today: LocalDate,
        lunar: LunarCalendar,
        overview: FamilyOverview? = null
    ): Pair<List<DateRow>, List<DateRow>> {
        val todays = mutableListOf<DateRow>()
        val upcoming = mutableListOf<DateRow>()

        dates.forEach { entry ->
            if (entry.type.isBirthday) return@forEach
            // Entries whose next occurrence cannot be computed are skipped without a row.
            val occurrence = BirthdayMath.nextOccurrence(entry.date, today, lunar) ?: return@forEach
            // The Long day count is narrowed to Int. The range check below then discards anything
            // outside 0..LOOK_AHEAD_DAYS, including negative values.
            val daysLeft = ChronoUnit.DAYS.between(today, occurrence).toInt()
            if (daysLeft !in 0..LOOK_AHEAD_DAYS) return@forEach
            val title = if (entry.type.isCoupleShared) {
                // 夫妻纪念日：「{A 称呼或姓名}{B 称呼或姓名}的{纪念日类型}」；
                // 配偶没有称呼时回退到记录里的配偶姓名。
                val pairingA = titles[entry.person.id] ?: entry.person.name
                val pairingB = entry.partnerId?.let { pid ->
                    titles[pid] ?: entry.partnerName
                } ?: entry.partnerName
                // Any couple-shared type other than license or dating gets the wedding-anniversary
                // suffix.
                val pairingSuffix = when (entry.type) {
                    ImportantDateType.LICENSE_ANNIVERSARY -> "领证纪念日"
                    ImportantDateType.DATING_ANNIVERSARY -> "恋爱纪念日"
                    else -> "结婚纪念日"
                }
                "$pairingA$pairingB" + "的" + pairingSuffix
            } else {
                val name = titles[entry.person.id] ?: entry.person.name
                "$name" + "的忌日"
            }
            // 有起始年份且已过起始年：夫妻纪念显「第 N 年」，其余显「N 周年」。
            val anniversary = entry.date.date.year?.let { startYear ->
                if (occurrence.year > startYear) {
                    // Example: start year 2010 and an occurrence in 2025 give n = 15, shown as "第
                    // 15 年" for couple dates and "15 周年" otherwise. An occurrence in the start
                    // year itself gets no year label.
                    val n = occurrence.year - startYear
                    if (entry.type.isCoupleShared) "第 $n 年" else "$n 周年"
                } else null
            }
            // 农历日期附带农历月日提示。
            val lunarHint = if (entry.date.calendar == CalendarType.LUNAR) {
                "农历${LunarFormat.monthName(entry.date.date.month, entry.date.leapMonth)}" +
                    LunarFormat.dayName(entry.date.date.day)
            } else null
            val row = DateRow(
                kind = entry.type,
                personId = entry.person.id,
                label = title,
                daysUntil = daysLeft,
                occurrence = occurrence,
                yearLabel = anniversary,
                lunarText = lunarHint
            )
            // Only an occurrence exactly today counts as today's item; days 1..30 are upcoming.
            if (daysLeft == 0) todays += row else upcoming += row
        }

        // 夫妻里程碑聚合进来。
        if (overview != null) {
            // CoupleCounter gets the full date list and the same window, so milestones are worked
            // out from the same records as the rows above.
            val coupleRows = CoupleCounter.milestones(
                dates,
                overview,
                today,
                lunar,
                LOOK_AHEAD_DAYS
            )
            // Milestone rows carry no year label or lunar hint. They use partnerId as the person
            // and add a day number in milestoneDays.
            coupleRows.forEach { row ->
                val dr = DateRow(
                    kind = row.type,
                    personId = row.partnerId,
                    label = row.label,
                    daysUntil = row.daysUntil,
                    occurrence = row.date,
                    milestoneDays = row.dayNumber
                )
                if (row.daysUntil == 0) todays += dr else upcoming += dr
            }
        }

        // sortedBy is stable, so rows with equal labels or equal dates keep insertion order: date
        // entries first, then milestones.
        return todays.sortedBy { it.label } to upcoming.sortedBy { it.occurrence }
    }
}
