/*
 * Defines the user settings store as pairs of a Flow to read a value and a suspend setter to
 * change it. Many members have default bodies: the flow emits one fixed value through flowOf and
 * the setter does nothing. An implementation that does not override such a pair reports that
 * constant and drops every write. Reminders are split into global, medication, task, contact-visit
 * and tomb-day groups, each with its own switch and time of day. Top-level helpers give the font
 * scale bounds and map older size names to factors.
 */
package io.github.ixveren.jiarenxia.data.settings

import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * 用户设置（外观 / 提醒等）。
 */
interface SettingsRepository {
    /**
     * Theme mode has no default, so every implementation must supply both the flow and the setter.
     */
    val themeMode: Flow<ThemeMode>
    suspend fun setThemeMode(mode: ThemeMode)
    /** 长辈模式（默认关）。 */
    val elderMode: Flow<Boolean> get() = flowOf(false)
    /**
     * This no-op setter belongs to the elderMode flow above, which is a fixed flowOf(false).
     * Override both together or the setting can never change.
     */
    suspend fun setElderMode(enabled: Boolean) {}
    /** 笺纸风格（默认家书）。 */
    val themeStyle: Flow<JrxStyle> get() = flowOf(JrxStyle.JIASHU)
    suspend fun setThemeStyle(style: JrxStyle) {}
    /** 桌面 Widget 的浅/深色模式（默认 SYSTEM 随系统）。 */
    val widgetThemeMode: Flow<WidgetThemeMode> get() = flowOf(WidgetThemeMode.SYSTEM)
    suspend fun setWidgetThemeMode(mode: WidgetThemeMode) {}

    /** 字体缩放系数。 */
    val fontScaleFactor: Flow<Float>
    suspend fun setFontScaleFactor(factor: Float)

    /** 测试工具开关（默认关）。 */
    val testToolsEnabled: Flow<Boolean> get() = flowOf(false)
    suspend fun setTestToolsEnabled(enabled: Boolean) {}

    /** 边缘语义标注（默认关）。 */
    val edgeLabelsEnabled: Flow<Boolean> get() = flowOf(false)
    suspend fun setEdgeLabelsEnabled(enabled: Boolean) {}

    /** 首启开屏演示是否已走过（默认 true）。 */
    val introSeen: Flow<Boolean> get() = flowOf(true)
    suspend fun setIntroSeen(seen: Boolean) {}

    /**
     * 告白定制词。
     * [raw] = [WeddingWords.join] 串；默认发 `join(DEFAULT)`。
     */
    val weddingWords: Flow<String> get() = flowOf(WeddingWords.join(WeddingWords.DEFAULT))
    /**
     * The stored value is one string built by WeddingWords.join. If this is not overridden,
     * readers always get the joined DEFAULT words.
     */
    suspend fun setWeddingWords(raw: String) {}

    /** 版本提醒总开关（默认关）。 */
    val updateCheckEnabled: Flow<Boolean> get() = flowOf(false)
    suspend fun setUpdateCheckEnabled(enabled: Boolean) {}

    /** 「开提醒前的一次招呼」是否已看过（默认 true）。 */
    val reminderGuideSeen: Flow<Boolean> get() = flowOf(true)
    suspend fun setReminderGuideSeen(seen: Boolean) {}

    /** 上次查版本的时间戳（epoch millis；默认 0）。 */
    val updateLastCheckAt: Flow<Long> get() = flowOf(0L)
    suspend fun setUpdateLastCheckAt(at: Long) {}

    /** 已知的最新版本信息（版本号 / 名称 / 说明）。 */
    val updateKnownCode: Flow<Int> get() = flowOf(0)
    suspend fun setUpdateKnownCode(code: Int) {}
    val updateKnownName: Flow<String> get() = flowOf("")
    suspend fun setUpdateKnownName(name: String) {}
    val updateKnownNotes: Flow<String> get() = flowOf("")
    suspend fun setUpdateKnownNotes(notes: String) {}

    /** 「跳过这个版本」的版本号。 */
    val updateSkippedCode: Flow<Int> get() = flowOf(0)
    /**
     * A skipped version code of 0 is the default when nothing has been skipped yet.
     */
    suspend fun setUpdateSkippedCode(code: Int) {}

    /** 「升格守护者」引导卡是否已关闭（默认 false）。 */
    val guardianPromoDismissed: Flow<Boolean> get() = flowOf(false)
    suspend fun setGuardianPromoDismissed(dismissed: Boolean) {}

    /** 上次手动备份时间（epoch millis）。 */
    val lastBackupAt: Flow<Long>
    suspend fun setLastBackupAt(atMillis: Long)

    val remindersEnabled: Flow<Boolean>
    /**
     * Minute-of-day values count minutes from midnight, so 480 means 08:00. Nothing here checks
     * the range.
     */
    val reminderMinuteOfDay: Flow<Int>
    /** 通知授权是否已申请过一次。 */
    val notificationPermissionRequested: Flow<Boolean>
    suspend fun setNotificationPermissionRequested(requested: Boolean)

    /** 全局提醒总闸。 */
    suspend fun setRemindersEnabled(enabled: Boolean)
    suspend fun setReminderMinuteOfDay(minute: Int)

    /** 用药是否逐人独立排闹钟。 */
    val medOnTimeEnabled: Flow<Boolean>
    suspend fun setMedOnTimeEnabled(enabled: Boolean)

    /** 统一药品闹钟开关与时点。 */
    val medRemindersEnabled: Flow<Boolean>
    suspend fun setMedRemindersEnabled(enabled: Boolean)
    val medReminderMinuteOfDay: Flow<Int>
    suspend fun setMedReminderMinuteOfDay(minute: Int)

    val taskRemindersEnabled: Flow<Boolean>
    suspend fun setTaskRemindersEnabled(enabled: Boolean)
    val taskReminderMinuteOfDay: Flow<Int>
    suspend fun setTaskReminderMinuteOfDay(minute: Int)

    /** 走亲访友提醒闸。 */
    val contactRemindersEnabled: Flow<Boolean>
    suspend fun setContactRemindersEnabled(enabled: Boolean)
    /** 走亲访友提醒的统一时点。 */
    val contactReminderMinuteOfDay: Flow<Int>
    suspend fun setContactReminderMinuteOfDay(minute: Int)

    /** 放假探亲建议的直达 nudge。 */
    val homeVisitHolidayNudge: Flow<Boolean>
    suspend fun setHomeVisitHolidayNudge(enabled: Boolean)

    // ── 祭祀日（节令）提醒 ──
    /** 节令提醒总开关。 */
    val tombRemindersEnabled: Flow<Boolean>
    suspend fun setTombRemindersEnabled(enabled: Boolean)
    /** 统一时点（当日分钟数）。 */
    val tombReminderMinuteOfDay: Flow<Int>
    suspend fun setTombReminderMinuteOfDay(minute: Int)
    /** 中元节日。 */
    val tombZhongyuanDay: Flow<Int>
    suspend fun setTombZhongyuanDay(day: Int)
    /** 设置某人的祭祀提醒开关。 */
    suspend fun setTombMournerOn(personId: String, on: Boolean)
    /** 启用的祭祀日集合。 */
    val tombDays: Flow<Set<TombDay>>
    suspend fun setTombDays(days: Set<TombDay>)

    /** 祭祀日提醒包含名单。 */
    val tombIncludedPersonIds: Flow<Set<String>>
    /**
     * The included and excluded person-id sets are stored separately from the per-person switch
     * set by setTombMournerOn.
     */
    suspend fun setTombIncludedPersonIds(ids: Set<String>)

    /** 祭祀日提醒排除名单。 */
    val tombExcludedPersonIds: Flow<Set<String>>
    suspend fun setTombExcludedPersonIds(ids: Set<String>)

    /** 提醒运行状态：epoch-day 与当日已通知的键集合。 */
    suspend fun getReminderRunState(): Pair<Long, Set<String>>? = null
    suspend fun setReminderRunState(epochDay: Long, notifiedKeys: Set<String>) {}
    suspend fun clearReminderRunState() {}

    suspend fun clear()
}

/**
 * These are the bounds for the font scale factor. The interface does not clamp values to them.
 */
const val MIN_FONT_SCALE_FACTOR = 0.85f
const val MAX_FONT_SCALE_FACTOR = 1.6f

/**
 * Maps an older size-preset name to a scale factor, for example "LARGE" to 1.15. Every mapped
 * value lies inside the bounds above. Any other name gives null, so the caller must choose a
 * fallback.
 */
fun legacyFontScaleFactor(name: String): Float? = when (name) {
    "STANDARD" -> 1.0f
    "LARGE" -> 1.15f
    "EXTRA_LARGE" -> 1.3f
    else -> null
}
