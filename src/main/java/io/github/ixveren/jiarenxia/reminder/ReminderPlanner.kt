/*
 * Turns date and birthday entries into DueReminder values for one day, then renders each reminder
 * as a notification sentence. dueDateReminders covers non-birthday dates plus, when an overview is
 * given, couple day-count milestones. dueNotifications merges each person's due birthdays into one
 * reminder. A reminder appears only when one of the entry's offsets equals the days remaining.
 */
package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.data.BirthdayEntry
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.anniversary.CoupleCounter
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.LunarFormat
import io.github.ixveren.jiarenxia.domain.tomb.dayLabel
import java.time.LocalDate

object ReminderPlanner {
    /**
     * Returns ordinary date reminders first, then milestone reminders; a person id missing from
     * titles gives a null title.
     */
    fun dueDateReminders(
        entries: List<DateEntry>,
        titles: Map<String, String>,
        today: LocalDate,
        lunar: LunarCalendar,
        overview: FamilyOverview? = null,
    ): List<DueReminder> {
        // Entries with reminders off, birthday-type entries and entries whose daysUntil is null
        // yield nothing.
        val due = entries.mapNotNull { entry ->
            if (!entry.reminderEnabled || entry.type.isBirthday) return@mapNotNull null
            val daysUntil = BirthdayMath.daysUntil(entry.date, today, lunar) ?: return@mapNotNull null
            // 第几年 / 几周年：按下次落点的年份减去原始年份计算
            val occurrence = BirthdayMath.nextOccurrence(entry.date, today, lunar)
            val baseYear = entry.date.date.year
            val yearLabel = if (occurrence != null && baseYear != null) {
                // A couple date from 2015 whose next occurrence falls in 2025 gives ordinal 10,
                // which becomes a year label. An ordinal of 0 or less gives no label.
                val ordinal = occurrence.year - baseYear
                if (ordinal <= 0) null
                else when {
                    entry.type.isCoupleShared -> "第 $ordinal 年"
                    entry.type == ImportantDateType.DEATH_ANNIVERSARY -> "$ordinal 周年"
                    else -> null
                }
            } else null
            // Only lunar dates get a text form of the original month and day, which takes the
            // leap-month flag into account.
            val lunarDateText = if (entry.date.calendar == CalendarType.LUNAR) {
                "农历" + LunarFormat.monthName(entry.date.date.month, entry.date.leapMonth) +
                    LunarFormat.dayName(entry.date.date.day)
            } else null
            // Offsets are matched by equality, so offsets [0, 3] with daysUntil 3 give one
            // reminder with daysBefore 3. Duplicate offsets give duplicate reminders.
            entry.reminderOffsets.filter { it == daysUntil }.map { offset ->
                DueReminder(
                    personId = entry.person.id,
                    name = entry.person.name,
                    title = titles[entry.person.id],
                    daysBefore = offset,
                    occurrence = occurrence,
                    kind = entry.type,
                    partnerName = entry.partnerName,
                    partnerTitle = entry.partnerId?.let { titles[it] },
                    isSelfEntry = entry.person.isSelf,
                    partnerIsSelf = entry.partnerIsSelf,
                    lunarDateText = lunarDateText,
                    yearLabel = yearLabel,
                )
            }
        }.flatten()

        if (overview == null) return due
        // 累计天数里程碑：开启提醒且提前量命中时才提醒
        val counter = CoupleCounter.milestones(entries, overview, today, lunar, 30)
            .filter { it.entry.reminderEnabled && it.daysUntil in it.entry.reminderOffsets }
            .map { m ->
                val partner = overview.byId[m.partnerId]
                // milestoneDays set here makes text use the day-count sentence. partnerLabel falls
                // back from the partner's custom title to their name, then partnerName, then the
                // entry's own person name.
                DueReminder(
                    personId = m.entry.person.id,
                    name = m.entry.person.name,
                    title = null,
                    daysBefore = m.daysUntil,
                    occurrence = m.date,
                    kind = m.type,
                    partnerName = m.entry.partnerName,
                    isSelfEntry = m.entry.person.isSelf,
                    partnerIsSelf = m.entry.partnerIsSelf,
                    milestoneDays = m.dayNumber,
                    partnerLabel = partner?.customTitle ?: partner?.person?.name
                        ?: m.entry.partnerName ?: m.entry.person.name,
                )
            }
        return due + counter
    }
    fun dueNotifications(
        entries: List<BirthdayEntry>,
        titles: Map<String, String>,
        today: LocalDate,
        lunar: LunarCalendar,
    ): List<DueReminder> {
        // The count is taken before filtering, so birthdayCount includes a person's birthdays that
        // are disabled or not due.
        val entriesPerPerson = entries.groupingBy { it.person.id }.eachCount()
        return entries
            .asSequence()
            .filter { it.reminderEnabled }
            .mapNotNull { entry ->
                val daysUntil = BirthdayMath.daysUntil(entry.birthday, today, lunar) ?: return@mapNotNull null
                // occurrence is today plus daysUntil, so daysUntil 3 gives the date three days
                // after today.
                entry.reminderOffsets.filter { it == daysUntil }.map { offset ->
                    BirthdayPart(
                        calendar = entry.birthday.calendar,
                        occurrence = today.plusDays(daysUntil.toLong()),
                        daysBefore = offset,
                    ) to entry
                }
            }
            .flatten()
            .groupBy { (_, entry) -> entry.person.id }
            .map { (personId, pairs) ->
                val parts = pairs
                    .map { it.first }
                    .sortedWith(compareBy({ it.occurrence }, { it.calendar }))
                // Sorting by date and then calendar makes the earliest due part decide daysBefore,
                // occurrence and kind. groupBy never yields an empty group, so first() has an
                // element.
                val primary = parts.first()
                // The first pair's entry supplies the name and isSelf for the whole group, and the
                // user's own entry gets no title.
                val entry = pairs.first().second
                DueReminder(
                    personId = personId,
                    name = entry.person.name,
                    title = titles[personId].takeUnless { entry.person.isSelf },
                    daysBefore = primary.daysBefore,
                    occurrence = primary.occurrence,
                    kind = ImportantDateType.birthdayOf(primary.calendar),
                    birthdayParts = parts,
                    birthdayCount = entriesPerPerson[personId] ?: parts.size,
                )
            }
    }
    /**
     * isSelf affects only the birthday wording; couple and death sentences use the flags stored on
     * the reminder.
     */
    fun text(due: DueReminder, isSelf: Boolean): String {
        due.milestoneDays?.let { milestone ->
            val partner = due.partnerLabel ?: due.partnerName ?: "另一半"
            return "${dayLabel(due.daysBefore, due.occurrence)}是你和${partner}${coupleVerb(due.kind)}第 $milestone 天"
        }
        return when (due.kind) {
            ImportantDateType.WEDDING_ANNIVERSARY,
            ImportantDateType.LICENSE_ANNIVERSARY,
            ImportantDateType.DATING_ANNIVERSARY,
            -> {
                val relationship = weddingLabel(due)
                val year = due.yearLabel?.let { "（$it）" }.orEmpty()
                "${dayLabel(due.daysBefore, due.occurrence)}是${relationship}的${coupleName(due.kind)}$year"
            }
            ImportantDateType.DEATH_ANNIVERSARY -> {
                val person = due.title?.let { "$it${due.name}" } ?: due.name
                val lunarSuffix = due.lunarDateText?.let { "（$it）" }.orEmpty()
                "${dayLabel(due.daysBefore, due.occurrence)}是${person}的忌日$lunarSuffix"
            }
            else -> birthdayText(due, isSelf)
        }
    }
}

/**
 * Any calendar other than SOLAR is labelled lunar.
 */
private fun calLabel(calendar: CalendarType) = if (calendar == CalendarType.SOLAR) "阳历" else "农历"

/**
 * The sentence depends on how many birthday parts are due. With none, daysBefore and occurrence
 * are used directly. A single part names its calendar only for people with several birthday
 * entries. Parts sharing one date are merged, and otherwise each part gets a clause joined by a
 * semicolon, with the person named only in the first.
 */
internal fun birthdayText(due: DueReminder, isSelf: Boolean): String {
    val who = when {
        isSelf -> "你"
        due.title != null -> "${due.title}${due.name}"
        else -> due.name
    }
    val parts = due.birthdayParts
    return when {
        parts.isEmpty() -> "${dayLabel(due.daysBefore, due.occurrence)}是${who}的生日"
        parts.size == 1 -> {
            val p = parts[0]
            // If a person has solar and lunar entries but only the lunar one is due, the calendar
            // is named; with a single entry it is omitted.
            val cal = if (due.birthdayCount > 1) calLabel(p.calendar) else ""
            "${dayLabel(p.daysBefore, p.occurrence)}是${who}的${cal}生日"
        }
        parts.all { it.occurrence == parts[0].occurrence } ->
            "${dayLabel(parts[0].daysBefore, parts[0].occurrence)}是${who}的生日（阳历和农历同一天）"
        else -> parts.mapIndexed { i, p ->
            if (i == 0) "${dayLabel(p.daysBefore, p.occurrence)}是${who}的${calLabel(p.calendar)}生日"
            else "${dayLabel(p.daysBefore, p.occurrence)}是${calLabel(p.calendar)}生日"
        }.joinToString("；")
    }
}

/**
 * Any type other than the license and dating anniversaries gets the wedding verb.
 */
internal fun coupleVerb(t: ImportantDateType) = when (t) {
    ImportantDateType.LICENSE_ANNIVERSARY -> "领证"
    ImportantDateType.DATING_ANNIVERSARY -> "相恋"
    else -> "结婚"
}

internal fun coupleName(t: ImportantDateType) = when (t) {
    ImportantDateType.LICENSE_ANNIVERSARY -> "领证纪念日"
    ImportantDateType.DATING_ANNIVERSARY -> "恋爱纪念日"
    else -> "结婚纪念日"
}

/**
 * The checks run in order. An own entry names the partner, and an entry whose partner is the user
 * names the entry's person. Two known titles are joined without names, and otherwise the name is
 * used, with the partner added when known.
 */
internal fun weddingLabel(due: DueReminder): String = when {
    due.isSelfEntry -> "你和${due.partnerName ?: ""}"
    due.partnerIsSelf -> "你和${due.name}"
    due.title != null && due.partnerTitle != null -> "${due.title}${due.partnerTitle}"
    else -> "${due.name}${if (due.partnerName != null) "和${due.partnerName}" else ""}"
}
