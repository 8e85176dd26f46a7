/*
 * Derives display text and reminder entries for one medication record from its stored epoch days
 * and a date the caller passes in. summaryOf combines statusOf, coursePending, dayNumber,
 * lastDayOf and refillDayOf into the headline text, and detailLineOf supplies the dose and time
 * line. duesOn reuses lastDayOf and refillDayOf to decide which reminders fall on a given day. No
 * state is shared and no call order is required, because each date-dependent function takes today
 * as an argument.
 */
package io.github.ixveren.jiarenxia.domain.med

import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.core.model.Medication
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 用药派生逻辑入口：状态、第 N 天、详情串等。
 */
object MedSchedule {

    enum class Status { ACTIVE, COURSE_ENDED, STOPPED }
    enum class DueKind { COURSE_END, REFILL }

    /** 一条到期提醒。 */
    data class Due(val kind: DueKind, val epochDay: Long, val daysBefore: Int)

    data class Summary(
        val status: Status,
        val coursePending: Boolean,
        val dayNumber: Int?,
        val lastDay: LocalDate?,
        val refillDay: LocalDate?,
        val mainLine: String,
        val detailLine: String?,
    )

    /**
     * A stopped record outranks everything else. A short course counts as ended only after its
     * last day, so it is still ACTIVE on the last day itself, and a short course without
     * courseDays stays ACTIVE.
     */
    fun statusOf(med: Medication, today: LocalDate): Status = when {
        med.stoppedEpochDay != null -> Status.STOPPED
        med.usage == MedUsage.SHORT_COURSE && med.courseDays != null -> {
            val last = lastDayOf(med)
            if (last != null && today.isAfter(last)) Status.COURSE_ENDED else Status.ACTIVE
        }
        else -> Status.ACTIVE
    }

    /** 短期疗程缺天数 → 疗程待确认。 */
    fun coursePending(med: Medication): Boolean =
        med.usage == MedUsage.SHORT_COURSE && med.courseDays == null && med.stoppedEpochDay == null

    /**
     * The count is 1-based: with a start of May 1 and today May 3, between gives 2, so this
     * returns day 3. A future start returns null.
     */
    fun dayNumber(med: Medication, today: LocalDate): Int? {
        val start = LocalDate.ofEpochDay(med.startEpochDay)
        if (today.isBefore(start)) return null
        return (ChronoUnit.DAYS.between(start, today).toInt()) + 1
    }

    /**
     * The last day is inclusive: a 7-day course starting May 1 ends May 7. Any usage other than
     * SHORT_COURSE gives null, even when courseDays is set.
     */
    fun lastDayOf(med: Medication): LocalDate? =
        med.courseDays?.let {
            if (med.usage == MedUsage.SHORT_COURSE) {
                LocalDate.ofEpochDay(med.startEpochDay).plusDays((it - 1).toLong())
            } else null
        }

    /**
     * A stored refill day is ignored unless the usage is LONG_TERM.
     */
    fun refillDayOf(med: Medication): LocalDate? =
        med.refillEpochDay?.let { LocalDate.ofEpochDay(it) }?.takeIf { med.usage == MedUsage.LONG_TERM }

    /** 短日期"5月8日"。 */
    fun shortDate(day: LocalDate): String = "${day.monthValue}月${day.dayOfMonth}日"

    fun summaryOf(med: Medication, today: LocalDate): Summary {
        val status = statusOf(med, today)
        val pending = coursePending(med)
        val day = dayNumber(med, today)
        val last = lastDayOf(med)
        val refill = refillDayOf(med)

        // Branch order matters: STOPPED is checked first so a stopped record never shows course
        // text, and pending is checked before the courseDays branch.
        val main = when {
            status == Status.STOPPED -> "记录已停用"
            med.usage == MedUsage.SHORT_COURSE && pending -> "短期疗程 · 疗程待确认，请向医生或药师核对"
            med.usage == MedUsage.SHORT_COURSE && med.courseDays != null -> {
                val n = med.courseDays!!
                when {
                    status == Status.COURSE_ENDED -> "记录疗程已到期（${n} 天），实际停用待确认"
                    // day is null only when the start date is still in the future, so the start
                    // date is shown instead of a day number.
                    day == null -> "短期疗程 · 记录疗程 ${n} 天，${shortDate(LocalDate.ofEpochDay(med.startEpochDay))}开始"
                    else -> "短期疗程 · 记录疗程 ${n} 天，按开始日期计算今天是第 $day 天"
                }
            }
            med.usage == MedUsage.LONG_TERM ->
                if (refill != null) "长期吃 · 下次拿药 ${shortDate(refill)}" else "长期吃"
            else -> "需要时吃"
        }
        return Summary(status, pending, day, last, refill, main, detailLineOf(med))
    }

    /** 详情短串：剂量 · 规格 · 服药时间 · 饭点。无则省略。 */
    fun detailLineOf(med: Medication): String? {
        val parts = mutableListOf<String>()
        med.dose?.takeIf { it.isNotBlank() }?.let { parts += "每次 $it" }
        med.spec?.takeIf { it.isNotBlank() }?.let { parts += it }
        if (med.times.isNotEmpty()) {
            // Each entry is treated as minutes since midnight and sorted ascending, so 485 prints
            // as "08:05".
            parts += med.times.sorted().joinToString("、") {
                "%02d:%02d".format(it / 60, it % 60)
            }
        }
        med.meal?.let {
            parts += when (it) {
                MedMeal.BEFORE -> "饭前"
                MedMeal.AFTER -> "饭后"
                MedMeal.WITH -> "随餐"
            }
        }
        // With no parts this returns null rather than an empty string.
        return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
    }

    /** 编辑页提交前：原值非长期 → 改长期要二次确认。 */
    fun needsLongTermConfirm(originalUsage: MedUsage?, selectedUsage: MedUsage?): Boolean =
        selectedUsage == MedUsage.LONG_TERM && originalUsage != MedUsage.LONG_TERM

    /**
     * today 这天的到期提醒清单。
     * 停用记录不产生。疗程待确认（courseDays == null）不能算疗程结束；
     * 长期吃下次拿药前 3 天、当天各提醒一次。纯函数，不接触时钟。
     */
    fun duesOn(med: Medication, today: LocalDate): List<Due> {
        if (med.stoppedEpochDay != null) return emptyList()
        val dues = mutableListOf<Due>()
        // A course with no courseDays is skipped, so a pending course never produces COURSE_END.
        if (med.usage == MedUsage.SHORT_COURSE && med.courseDays != null) {
            val last = lastDayOf(med)
            if (last != null && today == last) {
                dues.add(Due(DueKind.COURSE_END, last.toEpochDay(), 0))
            }
        }
        if (med.usage == MedUsage.LONG_TERM) {
            val refill = refillDayOf(med)
            if (refill != null) {
                // The value is positive before the refill day and negative after it. Exact matches
                // mean each reminder fires on one day only: 3 days before and on the day itself.
                val between = ChronoUnit.DAYS.between(today, refill) // refill - today
                if (between == 3L) dues.add(Due(DueKind.REFILL, refill.toEpochDay(), 3))
                if (between == 0L) dues.add(Due(DueKind.REFILL, refill.toEpochDay(), 0))
            }
        }
        return dues
    }
}
