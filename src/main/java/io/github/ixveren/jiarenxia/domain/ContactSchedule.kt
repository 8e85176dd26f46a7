/*
 * Computes contact-reminder state as pure functions. status() takes the latest log time, or the
 * plan creation time when there are no logs, turns it into a system-zone date, and derives the
 * days elapsed and the days past the interval. remindToday() and notifyText() read that Status,
 * while promptVisible() and eligible() are standalone checks.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.Person

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * 联系频率规划的纯函数层。
 *
 * 本对象只管在「最后联系日」与「阈值」之间算剩余/到期天数。
 */
object ContactSchedule {

    /** 提醒只在「到期当天起每 7 天一次」触发；返回 true 表示今天要提醒。 */
    fun remindToday(status: Status, today: LocalDate): Boolean {
        if (!status.due) return false
        // With interval 30, 37 days elapsed gives overdue 7 and a reminder; 38 gives 8 and none.
        return status.overdueDays % REPEAT_DAYS == 0
    }

    data class Status(
        /** 最后一次联系的瞬时（无则 null） */
        val lastAt: Long?,
        /** 距最后联系已过几天；无联系为 null */
        val daysSinceLast: Int?,
        /** >=0 表示已到期（到期当天 0）。 */
        val overdueDays: Int,
    ) {
        val due: Boolean get() = overdueDays >= 0
    }

    /**
     * 以最近一条联系记录的日期起算；没有记录时从 [planCreatedAt] 那天起算。
     */
    fun status(
        logs: List<ContactLog>,
        intervalDays: Int,
        planCreatedAt: Long,
        today: LocalDate,
    ): Status {
        val lastAt = logs.maxOfOrNull { it.atMillis }
        val baseAt = lastAt ?: planCreatedAt
        // Day boundaries follow the device's default time zone.
        val baseDate = Instant.ofEpochMilli(baseAt).atZone(ZoneId.systemDefault()).toLocalDate()
        val days = ChronoUnit.DAYS.between(baseDate, today).toInt()
        // With the base date 40 days ago and interval 30, overdue is 10; a negative value means
        // not yet due.
        val overdue = days - intervalDays
        return Status(
            lastAt = lastAt,
            daysSinceLast = if (lastAt != null) days else null,
            overdueDays = overdue,
        )
    }

    /** 提醒文案。 */
    fun notifyText(status: Status, titleOrName: String): String {
        // Null means there are no logs, even though overdue days still count from plan creation.
        return if (status.daysSinceLast == null) {
            "还没有记录过和${titleOrName}的联系，打个电话吧"
        } else {
            "已经 ${status.daysSinceLast} 天没联系${titleOrName}了，打个电话吧"
        }
    }

    /** 周期提醒间隔：到期当天起每 7 天提醒一次 */
    const val REPEAT_DAYS: Int = 7

    /** 通话后的提示窗口：通话后 [0, 10min) 内才显示。 */
    const val PROMPT_WINDOW_MILLIS: Long = 10 * 60 * 1000L

    fun promptVisible(callAtMillis: Long, nowMillis: Long): Boolean {
        val age = nowMillis - callAtMillis
        // A call time in the future gives a negative age and hides the prompt.
        return age in 0 until PROMPT_WINDOW_MILLIS
    }

    /** 是否在联系频率里能选：仅限在世且非本人。 */
    fun eligible(person: Person?): Boolean =
        person != null && !person.isSelf && person.livingStatus == LivingStatus.ALIVE
}
