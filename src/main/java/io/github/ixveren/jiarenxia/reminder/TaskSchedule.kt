/*
 * Derives due dates, day counts, the next period and notification text for family tasks. Every due
 * date comes from the anchor plus the period index. nextPeriodIndex gives the index to store after
 * completion.
 */
package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import java.time.LocalDate

object TaskSchedule {

    /** 第 [periodIndex] 期的实际到期日。 */
    fun dueDate(anchor: LocalDate, repeat: TaskRepeat, periodIndex: Int): LocalDate = when (repeat) {
        TaskRepeat.NONE -> anchor
        // plusMonths clamps to the month's end, so an anchor on the 31st gives the 28th or 29th in
        // February, then the 31st again where the month has one.
        TaskRepeat.MONTHLY -> anchor.plusMonths(periodIndex.toLong())
        TaskRepeat.YEARLY -> anchor.plusYears(periodIndex.toLong())
    }

    /** 当前期的实际到期日。 */
    fun dueDate(task: FamilyTask): LocalDate = dueDate(task.anchorDate, task.repeat, task.periodIndex)

    /** 距今天数（负数=已逾期）。 */
    fun daysUntil(due: LocalDate, today: LocalDate): Int = (due.toEpochDay() - today.toEpochDay()).toInt()

    fun daysUntil(task: FamilyTask, today: LocalDate): Int = daysUntil(dueDate(task), today)

    /**
     * 标记完成后下一期的期号。
     * 单次任务返回 null；循环任务返回下一个到期日仍 > 今天的期号（通常是 periodIndex+1；
     * 若积压了多期，则一次性跳到追上当前日期的最新一期）。
     */
    fun nextPeriodIndex(task: FamilyTask, today: LocalDate): Int? {
        if (task.repeat == TaskRepeat.NONE) return null
        var n = task.periodIndex + 1
        // This loop skips all overdue periods. For a monthly task at index 0 anchored on the 10th,
        // with today being the 25th three months later, indexes 1 to 3 fall on or before today, so
        // the result is 4.
        while (!dueDate(task.anchorDate, task.repeat, n).isAfter(today)) n++
        return n
    }

    /**
     * 当天应发出的提醒：已启用、未完成，且在设定的提前天数内（daysUntil ≥ 0 且在 offsets 内）。
     */
    fun dueNotifications(tasks: List<FamilyTask>, today: LocalDate): List<DueTask> =
        tasks.mapNotNull { t ->
            if (!t.enabled || t.done) return@mapNotNull null
            val d = daysUntil(t, today)
            // The range test means d ≥ 0, so overdue tasks never notify. Offsets {7, 0} notify
            // only 7 days ahead and on the day.
            if (d in 0..Int.MAX_VALUE && t.offsets.contains(d)) DueTask(t, d) else null
        }

    /** 通知正文，如「5 天后（7月15日）：妈妈的体检」。 */
    fun text(task: FamilyTask, daysUntil: Int): String = when (daysUntil) {
        0 -> "今天要办：${task.title}"
        1 -> "明天要办：${task.title}"
        else -> "$daysUntil 天后（${dueDate(task).monthValue}月${dueDate(task).dayOfMonth}日）：${task.title}"
    }
}
