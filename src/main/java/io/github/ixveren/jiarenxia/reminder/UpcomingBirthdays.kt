/*
 * Turns birthday entries into display rows for the today and upcoming sections. Entries whose next
 * birthday falls within WINDOW_DAYS are merged per person and next date, sorted by days left and
 * then by name, and split on whether daysUntil is zero.
 */
package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.data.BirthdayEntry
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.LocalDate

/** 「今天 / 即将到来」两个区块共用的生日数据。 */
object UpcomingBirthdays {

    /** 「即将到来」窗口长度（天）。 */
    const val WINDOW_DAYS = 30

    /**
     * today holds the rows with daysUntil 0, and upcoming holds the rows from 1 to WINDOW_DAYS;
     * both keep the days-then-name order.
     */
    data class Result(val today: List<BirthdayRow>, val upcoming: List<BirthdayRow>)

    /**
     * 取 [WINDOW_DAYS] 天内的生日，按人和下一次生日日期合并成一行，
     * 再分成今天和之后两部分；本人那一行不带 [titles] 里的称呼。
     */
    fun build(
        entries: List<BirthdayEntry>,
        titles: Map<String, String>,
        today: LocalDate,
        lunar: LunarCalendar,
    ): Result {
        /**
         * Entries for which daysUntil returns null are dropped. The limit is inclusive, so an
         * entry 30 days out stays and one 31 days out does not. The group key pairs the person id
         * with the next date, so two entries of one person that land on the same day become one
         * row.
         */
        val rows = entries
            .mapNotNull { e -> BirthdayMath.daysUntil(e.birthday, today, lunar)?.let { Triple(e, it, e) } }
            .filter { it.second <= WINDOW_DAYS }
            .map { (e, d, _) ->
                Triple(
                    e.person.id to BirthdayMath.nextOccurrence(e.birthday, today, lunar)!!,
                    d,
                    e,
                )
            }
            .groupBy { it.first }
            .map { (_, group) ->
                val e = group.first().third
                // The person and title come from the group's first entry, and the merged row
                // reminds if any of its entries has reminders on.
                BirthdayRow(
                    person = e.person,
                    birthdays = group.map { it.third.birthday }.sortedBy { it.calendar },
                    title = if (e.person.isSelf) null else titles[e.person.id],
                    daysUntil = group.minOf { it.second },
                    reminderEnabled = group.any { it.third.reminderEnabled },
                    nextSolar = group.first().first.second,
                )
            }
            .sortedWith(compareBy({ it.daysUntil }, { it.person.name }))
        return Result(
            today = rows.filter { it.daysUntil == 0 },
            upcoming = rows.filter { it.daysUntil > 0 },
        )
    }
}
