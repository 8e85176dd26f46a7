/*
 * Schedules medication reminders from plain model data and keeps no state. scheduledOn decides
 * whether one medication is due on a date. slots and planSlots use it to group each person's due
 * medications by minute of day. nextTrigger finds when a slot next fires, and deliveryText with
 * drugListText builds the notification line.
 */
package io.github.ixveren.jiarenxia.domain.med

import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.core.model.MedicationPersonPrefs

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime

/**
 * 吃药准点提醒的纯调度逻辑（分槽、到点触发、送达时效），无副作用、无 Android 依赖，便于单测。
 *
 * **分槽**：把某成员某日的“该吃的药”按同一时刻（一日内的分钟数）归为一槽。
 */
object MedOnTime {

    /** 某成员在某时点的一槽：同时刻要吃的药。 */
    data class Slot(val personId: String, val minute: Int, val meds: List<Medication>)

    /** 准点提醒开关：总开 + 准点开关都开才出槽。 */
    data class Settings(val remindersEnabled: Boolean, val onTimeEnabled: Boolean)

    /**
     * 某药在本地日 [date] 是否计划服药（不看服药记录）。
     *
     * 已停（[Medication.stoppedEpochDay] 非空）、按需（AS_NEEDED）、无服药时刻、未到开始日，
     * 或短疗程已过最后一天的，均不计划。
     */
    fun scheduledOn(med: Medication, date: LocalDate): Boolean {
        if (med.stoppedEpochDay != null) return false
        if (med.usage == MedUsage.AS_NEEDED) return false
        if (med.times.isEmpty()) return false
        if (date.isBefore(LocalDate.ofEpochDay(med.startEpochDay))) return false
        if (med.usage == MedUsage.SHORT_COURSE) {
            val days = med.courseDays
            if (days != null) {
                // The course counts its start day: start D with 3 days ends on D+2. A null
                // courseDays means no end date is applied.
                val end = LocalDate.ofEpochDay(med.startEpochDay).plusDays((days - 1).toLong())
                if (date.isAfter(end)) return false
            }
        }
        return true
    }

    /**
     * 算出今日有效槽。仅在总开关与准点开关都开时出槽，且只对 [livingIds] 中准点开关开着的成员出槽。
     * [prefsByPerson] 未设定某成员时按默认：自己默认开、他人默认关。
     */
    fun slots(
        meds: List<Medication>,
        prefsByPerson: Map<String, MedicationPersonPrefs>,
        selfId: String?,
        livingIds: Set<String>,
        settings: Settings,
        today: LocalDate,
    ): List<Slot> {
        if (!settings.remindersEnabled || !settings.onTimeEnabled) return emptyList()
        val byPerson = meds.groupBy { it.personId }
        val out = mutableListOf<Slot>()
        for (pid in livingIds) {
            val prefs = prefsByPerson[pid]
            // An explicit preference wins; without one, only the self person is enabled.
            val enabled = prefs?.onTimeEnabled ?: (pid == selfId)
            if (!enabled) continue
            val personMeds = byPerson[pid].orEmpty().filter { scheduledOn(it, today) }
            // Each distinct minute becomes one ascending slot, so a medication taken at several
            // times appears in several slots.
            val minutes = personMeds.flatMap { it.times }.distinct().sorted()
            for (m in minutes) {
                val group = personMeds.filter { m in it.times }
                if (group.isNotEmpty()) out.add(Slot(pid, m, group))
            }
        }
        // Sorting by person and then by minute makes the output independent of the iteration order
        // of livingIds.
        return out.sortedWith(compareBy({ it.personId }, { it.minute }))
    }

    /**
     * 本人今日的服药槽，不看提醒开关。[selfId] 为空或不在 [livingIds] 中时返回空表。
     */
    fun planSlots(
        meds: List<Medication>,
        selfId: String?,
        livingIds: Set<String>,
        today: LocalDate,
    ): List<Slot> {
        // The reminder switches and per-person preferences that slots checks are ignored here.
        if (selfId == null || selfId !in livingIds) return emptyList()
        val dayMeds = meds.filter { it.personId == selfId && scheduledOn(it, today) }
        val minutes = dayMeds.flatMap { it.times }.distinct().sorted()
        return minutes.mapNotNull { m ->
            val group = dayMeds.filter { m in it.times }
            if (group.isEmpty()) null else Slot(selfId, m, group)
        }
    }

    /**
     * 该槽下次触发时刻（本地时区）。
     * 当天该槽仍有料且时刻未过就用当天，否则顺延到最近的下一个有料日（含当天至多找 8 天）。无则返回 null。
     */
    fun nextTrigger(slot: Slot, now: ZonedDateTime): ZonedDateTime? {
        val zone = now.zone
        for (k in 0..7) {
            val d = now.toLocalDate().plusDays(k.toLong())
            // Days on which none of the slot's medications are scheduled are skipped, so a stopped
            // or finished course pushes the trigger later or to null.
            if (slot.meds.none { scheduledOn(it, d) }) continue
            val t = ZonedDateTime.of(d, LocalTime.of(slot.minute / 60, slot.minute % 60), zone)
            // On the current day, a time that has already passed moves the search to the next day.
            // Later days fire at the slot minute. Eight days, k = 0..7, are tried.
            return if (k == 0 && t.isBefore(now)) continue else t
        }
        return null
    }

    /**
     * 送达时效判定：[now] 晚于 [scheduledAt] 超过 60 分钟则返回 null（过期不补）；
     * 5 分钟内为「该吃药了」正文，否则为「的药」正文。[scheduledAt] 在未来时也返回正文。
     * 纯函数，前缀「HH:mm 」由 [minute] 格式化拼入。
     */
    fun deliveryText(
        personLabel: String?,
        isSelf: Boolean,
        minute: Int,
        meds: List<Medication>,
        scheduledAt: Instant,
        now: Instant,
    ): String? {
        val late = Duration.between(scheduledAt, now)
        // A future scheduledAt gives a negative duration, which never exceeds 60 minutes.
        if (late > Duration.ofMinutes(60L)) return null
        // minute counts from midnight, so 485 becomes 08:05.
        val hhmm = String.format("%02d:%02d", minute / 60, minute % 60)
        val drugs = drugListText(meds)
        val who = if (isSelf) "" else personLabel.orEmpty()
        // Example: scheduled at 08:00 and sent at 08:30 is 30 minutes late, past the five-minute
        // limit, so the second wording is used.
        return if (late <= Duration.ofMinutes(5L)) {
            "$hhmm ${who}该吃药了：$drugs"
        } else {
            "$hhmm ${who}的药：$drugs"
        }
    }

    /** 「、」分隔的药品清单，每项 `药名 剂量`，疗程待确认的项后缀「（疗程待确认）」。 */
    fun drugListText(meds: List<Medication>): String =
        meds.joinToString("、") { m ->
            buildString {
                append(m.name)
                val dose = m.dose
                // A null or blank dose is left out entirely, and items keep the given list order.
                if (!dose.isNullOrBlank()) append(' ').append(dose)
                if (MedSchedule.coursePending(m)) append("（疗程待确认）")
            }
        }

    /**
     * 「即将赶得上的下一药」时点在 [minutes] 中的序号，无则 -1。以「当前分钟-30」为界：
     * 首个 ≥ 该界的时点即为 highlight；全部早于该界 → -1。
     */
    fun highlightIndex(minutes: List<Int>, nowMinuteOfDay: Int): Int =
        minutes.indexOfFirst { it >= nowMinuteOfDay - 30 }
}
