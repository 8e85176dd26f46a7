package io.github.ixveren.jiarenxia.ui.reminder

/**
 * Each *Minute field defaults to 9 * 60 = 540 minutes, which is 09:00 counted from midnight; every
 * toggle starts enabled.
 */
data class ReminderSettingsUi(
    val birthdayEnabled: Boolean = true,
    val taskEnabled: Boolean = true,
    val contactEnabled: Boolean = true,
    val tombEnabled: Boolean = true,
    val medEnabled: Boolean = true,
    val medOnTimeEnabled: Boolean = true,
    val birthdayMinute: Int = 9 * 60,
    val taskMinute: Int = 9 * 60,
    val contactMinute: Int = 9 * 60,
    val tombMinute: Int = 9 * 60,
    val medMinute: Int = 9 * 60,
    val tombSummary: String = "未选择日子",
    val homeSummary: String = "未设置",
)
