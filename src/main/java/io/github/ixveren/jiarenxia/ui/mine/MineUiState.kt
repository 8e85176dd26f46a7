/*
 * Immutable state for the mine screen: the self profile, reminder switches and times, theme,
 * widget and font settings, elder mode, backup time, guardian promo flag, a one-off message and
 * the serialized wedding words. Every field has a default, so MineUiState() alone yields a
 * complete starting state.
 */
package io.github.ixveren.jiarenxia.ui.mine

import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.data.settings.ThemeMode
import io.github.ixveren.jiarenxia.data.settings.WidgetThemeMode
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import io.github.ixveren.jiarenxia.reminder.ReminderTiming
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle

/**
 * Updates go through copy(). The three minute-of-day fields share one ReminderTiming default, so
 * they start equal but change independently. The nullable self, lastBackupAt and message stay null
 * until a caller sets them.
 */
data class MineUiState(
    val self: Person? = null,
    // 提醒总开关
    val remindersEnabled: Boolean = true,
    // 待办提醒开关
    val taskRemindersEnabled: Boolean = true,
    // 关怀提醒开关
    val contactRemindersEnabled: Boolean = true,
    val themeMode: ThemeMode = ThemeMode.LIGHT,
    // 视觉风格（独立于 themeMode）
    val themeStyle: JrxStyle = JrxStyle.JIASHU,
    // 桌面小组件主题设置
    val widgetThemeMode: WidgetThemeMode = WidgetThemeMode.SYSTEM,
    val fontScaleFactor: Float = 1.0f,
    // 长辈模式开关。
    val elderMode: Boolean = false,
    val cleared: Boolean = false,
    // 提醒时间（minute-of-day，默认 9:00 = 540）
    val reminderMinuteOfDay: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    // 待办/关怀提醒的默认时间（默认 09:00 = 540）
    val taskReminderMinuteOfDay: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    val contactReminderMinuteOfDay: Int = ReminderTiming.DEFAULT_MINUTE_OF_DAY,
    // 最近一次备份的时间戳
    val lastBackupAt: Long? = null,
    val message: String? = null,
    // 长辈守护推广卡是否已被关闭
    val guardianPromoDismissed: Boolean = false,
    // 贺词的序列化串，默认为 WeddingWords.DEFAULT 经 join 得到的字符串
    val weddingWords: String = WeddingWords.join(WeddingWords.DEFAULT),
)
