/*
 * Builds the set of enabled daily check times by reading each reminder switch and its configured
 * minute from the settings repository, adding one time per switch that is on. Task reminders also
 * add each qualifying task's own minute. Because the result is a set, equal times collapse into
 * one entry.
 */
@file:JvmName("ReminderSchedulerKt")

package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import java.time.LocalTime
import kotlinx.coroutines.flow.first

/**
 * 由各提醒开关与对应的分钟设置汇总出启用的检查时间点（已去重）。
 */
suspend fun enabledCheckTimes(
    settings: SettingsRepository,
    tasks: List<FamilyTask>,
): Set<LocalTime> = buildSet {
    // Each flow is read once with first(), so the result is a snapshot and does not follow later
    // setting changes.
    if (settings.remindersEnabled.first()) {
        add(ReminderTiming.timeOf(settings.reminderMinuteOfDay.first()))
    }
    if (settings.taskRemindersEnabled.first()) {
        add(ReminderTiming.timeOf(settings.taskReminderMinuteOfDay.first()))
        // Per-task times count only while task reminders are on; a task adds its time only if
        // enabled, not done, and remindMinutes is non-null, so equal minutes add nothing new.
        for (t in tasks) {
            if (t.enabled && !t.done) t.remindMinutes?.let { add(ReminderTiming.timeOf(it)) }
        }
    }
    if (settings.contactRemindersEnabled.first()) {
        add(ReminderTiming.timeOf(settings.contactReminderMinuteOfDay.first()))
    }
    if (settings.tombRemindersEnabled.first()) {
        add(ReminderTiming.timeOf(settings.tombReminderMinuteOfDay.first()))
    }
    if (settings.medRemindersEnabled.first()) {
        add(ReminderTiming.timeOf(settings.medReminderMinuteOfDay.first()))
    }
}
