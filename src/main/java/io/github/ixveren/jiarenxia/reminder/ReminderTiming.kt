/*
 * Turns minute-of-day settings into clock times and computes the wait until the next reminder
 * check. nextDelay returns zero once any time today is reached, while nextRunDelay waits for the
 * earliest time still ahead.
 */
package io.github.ixveren.jiarenxia.reminder

import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime

/** 提醒时刻（minutesOfDay）换算与定时计算。 */
object ReminderTiming {
    /** 默认提醒时刻：09:00（540 分钟）。 */
    const val DEFAULT_MINUTE_OF_DAY = 9 * 60

    /** 本地时刻用于精确调度 / 展示。 */
    fun timeOf(minuteOfDay: Int): LocalTime {
        // Out-of-range input is clamped rather than rejected: 1500 becomes 1439 (23:59), and -5
        // becomes 00:00.
        val m = minuteOfDay.coerceIn(0, 24 * 60 - 1)
        return LocalTime.of(m / 60, m % 60)
    }

    /** 展示用"HH:mm"。 */
    fun format(minuteOfDay: Int): String = "%02d:%02d".format(timeOf(minuteOfDay).hour, timeOf(minuteOfDay).minute)

    /**
     * 距下一次检查的时长：若今日已有时刻到达（或已过），立即执行；否则等到今日最早的时刻。
     * 时刻集合为空时返回 null（不调度）。
     */
    fun nextDelay(now: LocalDateTime, times: Set<LocalTime>): Duration? {
        if (times.isEmpty()) return null
        val nowTime = now.toLocalTime()
        // Now 10:00 with {09:00, 18:00} gives zero, and with only {18:00} it waits 8 hours.
        return if (times.any { !nowTime.isBefore(it) }) {
            Duration.ZERO
        } else {
            Duration.between(now, now.toLocalDate().atTime(times.min()))
        }
    }

    /** 距下一个尚未到达的时刻的时长（今日已过的时刻顺延到明日）；时刻集合为空时返回 null。 */
    fun nextRunDelay(now: LocalDateTime, times: Set<LocalTime>): Duration? {
        val today = now.toLocalDate()
        return times.map { t ->
            var target = today.atTime(t)
            // A time equal to now moves to tomorrow, so now 09:00 with {09:00} gives 24 hours.
            if (!now.isBefore(target)) target = today.plusDays(1).atTime(t)
            target
        }.minOrNull()?.let { Duration.between(now, it) }
    }
}
