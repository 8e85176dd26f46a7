/*
 * Holds a flat snapshot of theme, font, title and the reminder settings for tasks, contacts, tomb
 * visits and medication as one data class. It carries values only and keeps no state of its own.
 */
package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.data.settings.ThemeMode

/**
 * Only themeMode and remindersEnabled must be passed. Every other field is nullable with a null
 * default, so a caller may leave it out.
 */
data class BackupSettings(
    val themeMode: ThemeMode,
    val remindersEnabled: Boolean,
    val fontScale: String? = null,
    val titleStyle: String? = null,
    val reminderMinuteOfDay: Int? = null,
    val taskReminderMinuteOfDay: Int? = null,
    val contactReminderMinuteOfDay: Int? = null,
    val taskRemindersEnabled: Boolean? = null,   // 待办子开关
    val tombRemindersEnabled: Boolean? = null,   // 祭扫子开关
    val tombReminderMinuteOfDay: Int? = null,    // 祭扫提醒时刻
    val tombDays: Set<String>? = null,           // 祭扫日
    val tombZhongyuanDay: Int? = null,           // 中元 lunar day
    val tombExcludedPersonIds: Set<String>? = null, // 祭扫成员排除名单
    val tombIncludedPersonIds: Set<String>? = null, // 祭扫附加成员
    val homeVisitHolidayNudge: Boolean? = null,  // 首页看望节日提示
    // 用药提醒
    val medRemindersEnabled: Boolean? = null,
    val medReminderMinuteOfDay: Int? = null,
    val medOnTimeEnabled: Boolean? = null,
    val licenseCode: String? = null
)
