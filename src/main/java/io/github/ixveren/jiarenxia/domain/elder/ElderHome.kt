/*
 * Shapes family data into display rows for the elder home screen, without any I/O. members
 * flattens the overview's core and other entries, keeps only contact-eligible people, and picks
 * each label. upcoming merges birthdays, dated rows and tomb events into one list, gives each a
 * day label from dayLabel, and sorts it. headerLine builds the top date line from the solar date
 * and its lunar conversion.
 */
package io.github.ixveren.jiarenxia.domain.elder

import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.domain.ContactSchedule
import io.github.ixveren.jiarenxia.domain.DateRow
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.LunarFormat
import io.github.ixveren.jiarenxia.domain.tomb.TombCalendar
import io.github.ixveren.jiarenxia.domain.tomb.TombEvent
import io.github.ixveren.jiarenxia.reminder.UpcomingBirthdays
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 老人版首页的纯整形：成员列表、即将到来（生日、日期、祭扫，按日期升序）、日期头行。
 */
object ElderHome {

    /** 既有关系标题优先，落回亲人姓名。 */
    data class MemberRow(
        val personId: String,
        val label: String,
        val name: String,
        /** 有称谓标签（否则 label 即姓名）。 */
        val hasTitle: Boolean,
        val avatarPath: String?,
    )

    fun members(overview: FamilyOverview?): List<MemberRow> {
        /**
         * A missing overview gives an empty member list rather than an error.
         */
        if (overview == null) return emptyList()
        return (overview.core + overview.others)
            .filter { ContactSchedule.eligible(it.person) }
            .map { o ->
                val title = if (o.result.kind == KinshipKind.UNRELATED) null
                else o.customTitle ?: o.result.standardTitle
                // An UNRELATED kinship never shows a title, even when a custom title is set.
                // Otherwise customTitle wins over standardTitle, and the label falls back to the
                // person's name when both are null.
                MemberRow(
                    personId = o.person.id,
                    label = title ?: o.person.name,
                    name = o.person.name,
                    hasTitle = title != null,
                    avatarPath = o.person.avatarPath,
                )
            }
    }

    /**
     * The ordinal order matters: upcoming uses it to break ties on the same date, so birthdays
     * come before dates and dates before tomb events.
     */
    enum class UpcomingKind { BIRTHDAY, DATE, TOMB }

    data class UpcomingRow(
        val kind: UpcomingKind,
        val date: LocalDate,
        /** "今天" / "明天" / "后天" / "N天后"。 */
        val dayLabel: String,
        val title: String,
        val subtitle: String?,
        val personId: String? = null,
    )

    fun upcoming(
        birthdays: UpcomingBirthdays.Result,
        dates: Pair<List<DateRow>, List<DateRow>>,
        tomb: List<TombEvent>,
        today: LocalDate,
    ): List<UpcomingRow> {
        val rows = mutableListOf<UpcomingRow>()
        /**
         * Subtitle parts, when present, appear in this order: the person's name, the lunar text,
         * then the age.
         */
        for (p in birthdays.today + birthdays.upcoming) {
            val head = p.title ?: p.person.name
            val parts = mutableListOf<String>()
            // The name goes into the subtitle only when a title took its place in the heading, so
            // the name is never lost.
            p.title?.let { parts += p.person.name }
            p.lunarText?.let { parts += it }
            // Age uses the first birthday entry that has a year, counted against the year of the next
            // occurrence. For example, born 1950 and next birthday in 2024 gives "74 岁". With no
            // known year, there is no age part.
            p.birthdays.firstNotNullOfOrNull { it.date.year }?.let { parts += "${p.nextSolar.year - it} 岁" }
            // The day count runs from today to nextSolar. If no subtitle parts exist, the subtitle
            // is null rather than an empty string.
            rows += UpcomingRow(UpcomingKind.BIRTHDAY, p.nextSolar, dayLabel(ChronoUnit.DAYS.between(today, p.nextSolar).toInt()),
                "${head}的生日", parts.joinToString(" · ").ifEmpty { null }, p.person.id)
        }
        for (d in dates.first + dates.second) {
            // Date rows bring their own precomputed daysUntil, so today is not used here.
            rows += UpcomingRow(UpcomingKind.DATE, d.occurrence, dayLabel(d.daysUntil),
                d.label, listOfNotNull(d.yearLabel, d.lunarText).joinToString(" · ").ifEmpty { null }, d.personId)
        }
        for (e in tomb) {
            rows += UpcomingRow(UpcomingKind.TOMB, e.date, dayLabel(ChronoUnit.DAYS.between(today, e.date).toInt()),
                e.title, TombCalendar.timelineSubtitle(e), null)
        }
        /**
         * Ties on date sort by kind, then by title. For example, a birthday and a tomb event on
         * the same day keep the birthday first.
         */
        return rows.sortedWith(compareBy<UpcomingRow> { it.date }.thenBy { it.kind.ordinal }
            .thenBy { it.title })
    }

    /**
     * Any count other than 0, 1 or 2 uses the generic form, so 5 gives "5天后".
     */
    fun dayLabel(daysUntil: Int): String = when (daysUntil) {
        0 -> "今天"
        1 -> "明天"
        2 -> "后天"
        else -> "${daysUntil}天后"
    }

    /** 首屏日期头：`M月d日 星期X · 农历月日`。 */
    fun headerLine(today: LocalDate, lunar: LunarCalendar): String {
        // ISO dayOfWeek runs from Monday = 1 to Sunday = 7, so value - 1 indexes this array:
        // Monday maps to "一" and Sunday to "日".
        val week = arrayOf("一", "二", "三", "四", "五", "六", "日")
        val l = lunar.fromSolar(today)
        // The leap flag goes to monthName so that a leap lunar month is named differently from the
        // regular month of the same number.
        val lunarText = "农历" + LunarFormat.monthName(l.month, l.leap) + LunarFormat.dayName(l.day)
        return "${today.monthValue}月${today.dayOfMonth}日 星期${week[today.dayOfWeek.value - 1]}" +
            " · $lunarText"
    }
}
