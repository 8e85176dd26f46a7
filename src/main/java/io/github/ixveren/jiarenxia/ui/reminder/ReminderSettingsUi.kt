/*
 * Holds an immutable set of reminder settings for the screen: an on/off flag for each reminder
 * kind, a time for each kind as an Int minute value, and two summary strings.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.reminder.ReminderTiming

/**
 * A no-argument instance stands for the defaults: every flag enabled and every time at
 * ReminderTiming.DEFAULT_MINUTE_OF_DAY; medOnTimeEnabled has no time field of its own.
 */
data class ReminderSettingsUi(
    val birthdayEnabled: Boolean = true,
    val taskEnabled: Boolean = true,
    val contactEnabled: Boolean = true,
    val tombEnabled: Boolean = true,
    val medEnabled: Boolean = true,
    val medOnTimeEnabled: Boolean = true,
    val birthdayMinute: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    val taskMinute: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    val contactMinute: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    val tombMinute: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    val medMinute: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    val tombSummary: String = "未选择日子",
    val homeSummary: String = "未设置",
)
