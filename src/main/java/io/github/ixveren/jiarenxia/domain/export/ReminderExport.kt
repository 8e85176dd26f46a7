package io.github.ixveren.jiarenxia.domain.export

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.data.BirthdayEntry
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.LunarFormat
import io.github.ixveren.jiarenxia.reminder.TaskSchedule
import io.github.ixveren.jiarenxia.reminder.TaskTemplates
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Builds the reminders for a period as flat rows: birthdays (recurring),
 * couple anniversaries and death anniversaries (recurring), due tasks, and
 * optionally overdue tasks. Pure (no I/O).
 */
object ReminderExport {

    /** One exported row: 日期/关联家人/类型/标题/状态/历法说明. */
    data class Row(
        val date: LocalDate,
        val person: String?,   // 关联家人; "全家" for tasks without a known person
        val type: String,      // 类型: 生日 / 纪念日 name / 忌日 / 产检 / task template name
        val title: String,
        val status: String,    // "" | 待办 | 已逾期 N 天 | 已办
        val calendarNote: String,
    )

    /**
     * Builds rows for [from]..[to]. [labelOf] maps a person id to its display
     * label; when it has none, the person's name is used, and tasks become 全家.
     * When [includeOverdue], past-due unfinished tasks are included with a
     * "已逾期 N 天" status. Sorted ascending by date, then by kind
     * (birthdays, dates, tasks).
     */
    fun build(
        birthdays: List<BirthdayEntry>,
        dates: List<DateEntry>,
        tasks: List<FamilyTask>,
        labelOf: (String) -> String?,
        from: LocalDate,
        to: LocalDate,
        includeOverdue: Boolean,
        today: LocalDate,
        lunar: LunarCalendar,
    ): List<Row> {
        /**
         * The Int is a kind rank (0 birthdays, 1 dates, 2 tasks) used only as the tie-breaker when
         * sorting by date.
         */
        val out = ArrayList<Triple<LocalDate, Int, Row>>()

        // Birthdays, grouped per (person, date) so 阳历和农历同一天 merge into one row
        // with a 历法说明 listing both dates.
        val birthdayGroups = LinkedHashMap<Pair<String, LocalDate>, MutableList<BirthdayEntry>>()
        for (e in birthdays) {
            val b = e.birthday
            eachOccurrence(b, from, to, lunar) { occ ->
                birthdayGroups.getOrPut(e.person.id to occ) { mutableListOf() }.add(e)
            }
        }
        for ((key, group) in birthdayGroups) {
            val name = labelOf(key.first) ?: group.first().person.name
            // distinctBy keeps one note per calendar type even when several entries share it;
            // sorting by calendar keeps the note order fixed.
            val shown = group.map { it.birthday }.distinctBy { it.calendar }.sortedBy { it.calendar }
            val note = shown.joinToString("；") { calendarNote(it) }
            // The 阳历和农历同一天 prefix appears only when both a solar and a lunar birthday land on this
            // date.
            out += Triple(key.second, 0, Row(key.second, name, "生日", "${name}的生日", "",
                if (shown.size > 1) "阳历和农历同一天；$note" else note))
        }

        // Important dates: recurring events in the window. Couple anniversaries get a
        // 「第 N 年」 suffix on the title, death anniversaries a 「N 周年」 suffix.
        for (d in dates) {
            val name = labelOf(d.person.id) ?: d.person.name
            val triple = when {
                d.type.isCoupleShared -> {
                    val partner = d.partnerId?.let(labelOf) ?: d.partnerName
                    val ann = when (d.type) {
                        ImportantDateType.LICENSE_ANNIVERSARY -> "领证纪念日"
                        ImportantDateType.DATING_ANNIVERSARY -> "恋爱纪念日"
                        else -> "结婚纪念日"
                    }
                    Triple(listOfNotNull(name, partner).joinToString("、"), ann, listOfNotNull(name, partner).joinToString("") + "的" + ann)
                }
                d.type == ImportantDateType.DEATH_ANNIVERSARY ->
                    Triple(name, "忌日", "${name}的忌日")
                else -> null // other date types are not exported
            }
            triple ?: continue
            val (person, type, title) = triple
            val startYear = d.date.date.year
            eachOccurrence(d.date, from, to, lunar) { occ ->
                val suffix = when {
                    // No suffix when the original year is unknown or the occurrence is in that
                    // same year; e.g. year 2010 and occurrence 2024 give 第 14 年 or 14 周年.
                    startYear != null && occ.year > startYear ->
                        if (d.type.isCoupleShared) "（第 ${occ.year - startYear} 年）" else "（${occ.year - startYear} 周年）"
                    else -> ""
                }
                out += Triple(occ, 1, Row(occ, person, type, title + suffix, "", calendarNote(d.date)))
            }
        }

        // Tasks: due inside the window, optionally plus overdue unfinished.
        for (t in tasks) {
            val due = TaskSchedule.dueDate(t)
            // Done tasks and tasks due today or later count as 0; a task due 3 days before today
            // gives 3.
            val daysLate = if (!t.done && due < today) ChronoUnit.DAYS.between(due, today).toInt() else 0
            val inWindow = due in from..to
            if (!inWindow && !(includeOverdue && daysLate > 0)) continue
            val status = when {
                t.done -> "已办"
                daysLate > 0 -> "已逾期 $daysLate 天"
                else -> "待办"
            }
            // Unlike birthdays and dates, there is no name fallback here: no label means 全家.
            val person = t.personId?.let(labelOf) ?: "全家"
            val taskType = if (t.pregnancyId != null) "产检"
                else TaskTemplates.of(t.kind).displayName
            out += Triple(due, 2, Row(due, person, taskType, t.title, status, "公历"))
        }

        /**
         * The sort is stable, so rows with the same date and kind keep their insertion order.
         */
        return out.sortedWith(compareBy({ it.first }, { it.second })).map { it.third }
    }

    // Emits each occurrence of [b] from [from] up to [to], at most 200 of them.
    private inline fun eachOccurrence(
        b: BirthdayValue,
        from: LocalDate,
        to: LocalDate,
        lunar: LunarCalendar,
        emit: (LocalDate) -> Unit,
    ) {
        var cursor = from
        // Caps the scan at 200 occurrences so a very long window cannot loop without end; anything
        // past the cap is silently dropped.
        repeat(200) {
            // A null from nextOccurrence ends the scan early.
            val occ = BirthdayMath.nextOccurrence(b, cursor, lunar) ?: return
            if (occ > to) return
            emit(occ)
            // Restart the search the day after this occurrence so the same date is not emitted
            // twice.
            cursor = occ.plusDays(1)
        }
    }

    private fun calendarNote(b: BirthdayValue): String =
        if (b.calendar == CalendarType.LUNAR)
            "农历${b.date.year?.let { "${it}年" } ?: ""}${LunarFormat.monthName(b.date.month, b.leapMonth)}${LunarFormat.dayName(b.date.day)}"
        else
            "公历"
}
