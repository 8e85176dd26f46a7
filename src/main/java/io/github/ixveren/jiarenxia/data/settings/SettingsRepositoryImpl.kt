/*
 * Stores the app's settings in a Preferences DataStore. Each setting has a typed key, a Flow that
 * maps every DataStore snapshot to the stored value or a fixed default, and a suspend setter that
 * writes through dataStore.edit. Each edit makes dataStore.data emit a new snapshot. Flows without
 * distinctUntilChanged can therefore re-emit an unchanged value when some other key is edited.
 * Some setters clamp or normalize their input before writing, and the reminder run state is kept
 * as two keys that are always written or removed together. clear() wipes every key, so all flows
 * fall back to their defaults.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.reminder.ReminderTiming
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The key name strings are what is actually persisted, so renaming one leaves old stored values
 * unread, and the matching flow then reports its default.
 */
@Singleton
class SettingsRepositoryImpl @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) : SettingsRepository {

    /**
     * Each key's type must match what was stored under that name; reading an existing name with a
     * different Preferences key type would not find the old value.
     */
    private val keyRemindersEnabled = booleanPreferencesKey("reminders_enabled")
    private val keyTaskReminders = booleanPreferencesKey("task_reminders_enabled")
    private val keyLastRunDay = longPreferencesKey("last_reminder_run_epoch_day")
    private val keyNotifiedKeys = stringSetPreferencesKey("reminder_notified_keys")
    private val keyReminderMinute = intPreferencesKey("reminder_minute_of_day")
    private val keyTaskReminderMinute = intPreferencesKey("task_reminder_minute_of_day")
    private val keyContactReminderMinute = intPreferencesKey("contact_reminder_minute_of_day")
    private val keyMedReminders = booleanPreferencesKey("med_reminders_enabled")
    private val keyMedReminderMinute = intPreferencesKey("med_reminder_minute_of_day")
    private val keyMedOnTime = booleanPreferencesKey("med_on_time_enabled")
    private val keyTombReminders = booleanPreferencesKey("tomb_reminders_enabled")
    private val keyTombReminderMinute = intPreferencesKey("tomb_reminder_minute_of_day")
    private val keyTombDays = stringSetPreferencesKey("tomb_days")
    private val keyTombZhongyuanDay = intPreferencesKey("tomb_zhongyuan_day")
    private val keyTombExcluded = stringSetPreferencesKey("tomb_excluded_person_ids")
    private val keyTombIncluded = stringSetPreferencesKey("tomb_included_person_ids")
    private val keyHomeVisitNudge = booleanPreferencesKey("home_visit_holiday_nudge")
    private val keyElderMode = booleanPreferencesKey("elder_mode")
    private val keyNotifRequested = booleanPreferencesKey("notification_permission_requested")
    private val keyThemeMode = stringPreferencesKey("theme_mode")
    private val keyThemeStyle = stringPreferencesKey("theme_style")
    /**
     * Unlike the other keys this one is internal, so other code in the module can read or edit the
     * widget theme directly through the same DataStore.
     */
    internal val keyWidgetThemeMode = stringPreferencesKey("widget_theme_mode")
    private val keyFontScaleFactor = floatPreferencesKey("font_scale_factor")
    /**
     * This class never reads this key; setFontScaleFactor only removes it.
     */
    private val keyFontScale = stringPreferencesKey("font_scale_level") // 旧字符串键
    private val keyContactReminders = booleanPreferencesKey("contact_reminders_enabled")
    private val keyLastBackupAt = longPreferencesKey("last_backup_at")
    private val keyTestTools = booleanPreferencesKey("test_tools_enabled")
    private val keyEdgeLabels = booleanPreferencesKey("edge_labels_enabled")
    private val keyIntroSeen = booleanPreferencesKey("intro_seen")
    private val keyWeddingWords = stringPreferencesKey("wedding_words")
    private val keyUpdateCheckEnabled = booleanPreferencesKey("update_check_enabled")
    private val keyUpdateLastCheckAt = longPreferencesKey("update_last_check_at")
    private val keyUpdateKnownCode = intPreferencesKey("update_known_code")
    private val keyUpdateKnownName = stringPreferencesKey("update_known_name")
    private val keyUpdateKnownNotes = stringPreferencesKey("update_known_notes")
    private val keyUpdateSkippedCode = intPreferencesKey("update_skipped_code")
    private val keyReminderGuideSeen = booleanPreferencesKey("reminder_guide_seen")
    private val keyGuardianPromoDismissed = booleanPreferencesKey("guardian_promo_dismissed")

    /**
     * Boolean toggles default to true when absent, so reminders are on until the user turns them
     * off. These flows are not deduplicated.
     */
    override val remindersEnabled: Flow<Boolean> = dataStore.data.map { it[keyRemindersEnabled] ?: true }
    override val taskRemindersEnabled: Flow<Boolean> = dataStore.data.map { it[keyTaskReminders] ?: true }
    override val contactRemindersEnabled: Flow<Boolean> = dataStore.data.map { it[keyContactReminders] ?: true }
    /**
     * Minute-of-day flows fall back to ReminderTiming.DEFAULT_MINUTE_OF_DAY and are deduplicated,
     * so edits to unrelated keys do not re-trigger collectors such as schedulers.
     */
    override val reminderMinuteOfDay: Flow<Int> = dataStore.data.map { it[keyReminderMinute] ?: ReminderTiming.DEFAULT_MINUTE_OF_DAY }.distinctUntilChanged()
    override val taskReminderMinuteOfDay: Flow<Int> = dataStore.data.map { it[keyTaskReminderMinute] ?: ReminderTiming.DEFAULT_MINUTE_OF_DAY }.distinctUntilChanged()
    override val contactReminderMinuteOfDay: Flow<Int> = dataStore.data.map { it[keyContactReminderMinute] ?: ReminderTiming.DEFAULT_MINUTE_OF_DAY }.distinctUntilChanged()
    override val medRemindersEnabled: Flow<Boolean> = dataStore.data.map { it[keyMedReminders] ?: true }
    override val medReminderMinuteOfDay: Flow<Int> = dataStore.data.map { it[keyMedReminderMinute] ?: ReminderTiming.DEFAULT_MINUTE_OF_DAY }.distinctUntilChanged()
    override val medOnTimeEnabled: Flow<Boolean> = dataStore.data.map { it[keyMedOnTime] ?: true }
    override val tombRemindersEnabled: Flow<Boolean> = dataStore.data.map { it[keyTombReminders] ?: true }
    override val tombReminderMinuteOfDay: Flow<Int> = dataStore.data.map { it[keyTombReminderMinute] ?: ReminderTiming.DEFAULT_MINUTE_OF_DAY }.distinctUntilChanged()
    /**
     * Stored names that no longer match a TombDay constant are silently dropped, for example {"X",
     * "Bogus"} yields only the valid entries. A missing key yields every TombDay, but a stored
     * empty set stays empty.
     */
    override val tombDays: Flow<Set<TombDay>> = dataStore.data.map { prefs ->
        prefs[keyTombDays]
            ?.mapNotNull { name -> runCatching { TombDay.valueOf(name) }.getOrNull() }
            ?.toSet()
            ?: TombDay.values().toSet()
    }.distinctUntilChanged()
    /**
     * Defaults to 15; setTombZhongyuanDay only ever writes 14 or 15.
     */
    override val tombZhongyuanDay: Flow<Int> = dataStore.data.map { it[keyTombZhongyuanDay] ?: 15 }.distinctUntilChanged()
    /**
     * These two sets are kept disjoint by setTombMournerOn, but the bulk setters below write them
     * independently.
     */
    override val tombExcludedPersonIds: Flow<Set<String>> = dataStore.data.map { it[keyTombExcluded] ?: emptySet() }.distinctUntilChanged()
    override val tombIncludedPersonIds: Flow<Set<String>> = dataStore.data.map { it[keyTombIncluded] ?: emptySet() }.distinctUntilChanged()
    override val homeVisitHolidayNudge: Flow<Boolean> = dataStore.data.map { it[keyHomeVisitNudge] ?: true }
    /**
     * Unlike the reminder toggles, these flags default to false until something sets them.
     */
    override val elderMode: Flow<Boolean> = dataStore.data.map { it[keyElderMode] ?: false }
    override val notificationPermissionRequested: Flow<Boolean> = dataStore.data.map { it[keyNotifRequested] ?: false }
    override val fontScaleFactor: Flow<Float> = dataStore.data.map { it[keyFontScaleFactor] ?: 1f }
    /**
     * An absent or unrecognised name falls back to the first declared ThemeMode constant. Because
     * there is no distinctUntilChanged here, every edit re-emits the theme.
     */
    override val themeMode: Flow<ThemeMode> = dataStore.data.map { prefs ->
        prefs[keyThemeMode]?.let { name -> runCatching { ThemeMode.valueOf(name) }.getOrNull() }
            ?: ThemeMode.values().first()
    }
    /**
     * Same fallback rule as themeMode, applied to the first JrxStyle constant, but deduplicated.
     */
    override val themeStyle: Flow<JrxStyle> = dataStore.data.map { prefs ->
        prefs[keyThemeStyle]?.let { name -> runCatching { JrxStyle.valueOf(name) }.getOrNull() }
            ?: JrxStyle.values().first()
    }.distinctUntilChanged()
    override val widgetThemeMode: Flow<WidgetThemeMode> = dataStore.data.map { prefs ->
        prefs[keyWidgetThemeMode]?.let { name -> runCatching { WidgetThemeMode.valueOf(name) }.getOrNull() }
            ?: WidgetThemeMode.values().first()
    }.distinctUntilChanged()
    /**
     * Reads 0L when no backup time has been stored.
     */
    override val lastBackupAt: Flow<Long> = dataStore.data.map { it[keyLastBackupAt] ?: 0L }.distinctUntilChanged()
    override val testToolsEnabled: Flow<Boolean> = dataStore.data.map { it[keyTestTools] ?: false }.distinctUntilChanged()
    override val edgeLabelsEnabled: Flow<Boolean> = dataStore.data.map { it[keyEdgeLabels] ?: true }.distinctUntilChanged()
    override val introSeen: Flow<Boolean> = dataStore.data.map { it[keyIntroSeen] ?: false }
    /**
     * Reads the normalized string written by setWeddingWords, or an empty string when none is
     * stored.
     */
    override val weddingWords: Flow<String> = dataStore.data.map { it[keyWeddingWords] ?: "" }.distinctUntilChanged()
    override val updateCheckEnabled: Flow<Boolean> = dataStore.data.map { it[keyUpdateCheckEnabled] ?: true }.distinctUntilChanged()
    override val reminderGuideSeen: Flow<Boolean> = dataStore.data.map { it[keyReminderGuideSeen] ?: false }.distinctUntilChanged()
    /**
     * The update-check flows fall back to 0 or an empty string and are not deduplicated.
     */
    override val updateLastCheckAt: Flow<Long> = dataStore.data.map { it[keyUpdateLastCheckAt] ?: 0L }
    override val updateKnownCode: Flow<Int> = dataStore.data.map { it[keyUpdateKnownCode] ?: 0 }
    override val updateKnownName: Flow<String> = dataStore.data.map { it[keyUpdateKnownName] ?: "" }
    override val updateKnownNotes: Flow<String> = dataStore.data.map { it[keyUpdateKnownNotes] ?: "" }
    override val updateSkippedCode: Flow<Int> = dataStore.data.map { it[keyUpdateSkippedCode] ?: 0 }
    override val guardianPromoDismissed: Flow<Boolean> = dataStore.data.map { it[keyGuardianPromoDismissed] ?: false }.distinctUntilChanged()

    override suspend fun setRemindersEnabled(enabled: Boolean) {
        dataStore.edit { it[keyRemindersEnabled] = enabled }
    }

    override suspend fun setTaskRemindersEnabled(enabled: Boolean) {
        dataStore.edit { it[keyTaskReminders] = enabled }
    }

    override suspend fun setContactRemindersEnabled(enabled: Boolean) {
        dataStore.edit { it[keyContactReminders] = enabled }
    }

    /**
     * Takes a single snapshot with first() instead of collecting. It returns null when no run day
     * is stored, and pairs the day with an empty set if the notified keys are missing.
     */
    override suspend fun getReminderRunState(): Pair<Long, Set<String>>? {
        val prefs = dataStore.data.first()
        val day = prefs[keyLastRunDay] ?: return null
        return day to (prefs[keyNotifiedKeys] ?: emptySet())
    }

    override suspend fun setReminderRunState(epochDay: Long, notifiedKeys: Set<String>) {
        // Both keys are written in one edit, so a reader never sees a new day paired with the
        // previous day's notified keys.
        dataStore.edit {
            it[keyLastRunDay] = epochDay
            it[keyNotifiedKeys] = notifiedKeys
        }
    }

    override suspend fun clearReminderRunState() {
        // Removing the day key is what makes getReminderRunState return null afterwards.
        dataStore.edit {
            it.remove(keyLastRunDay)
            it.remove(keyNotifiedKeys)
        }
    }

    /**
     * Clamps to 0..1439, the minutes of one day. For example, 1500 is stored as 1439 and -5 as 0.
     */
    override suspend fun setReminderMinuteOfDay(minute: Int) {
        dataStore.edit { it[keyReminderMinute] = minute.coerceIn(0, 24 * 60 - 1) }
    }

    override suspend fun setTaskReminderMinuteOfDay(minute: Int) {
        dataStore.edit { it[keyTaskReminderMinute] = minute.coerceIn(0, 24 * 60 - 1) }
    }

    override suspend fun setContactReminderMinuteOfDay(minute: Int) {
        dataStore.edit { it[keyContactReminderMinute] = minute.coerceIn(0, 24 * 60 - 1) }
    }

    override suspend fun setMedRemindersEnabled(enabled: Boolean) {
        dataStore.edit { it[keyMedReminders] = enabled }
    }

    override suspend fun setMedReminderMinuteOfDay(minute: Int) {
        dataStore.edit { it[keyMedReminderMinute] = minute.coerceIn(0, 24 * 60 - 1) }
    }

    override suspend fun setMedOnTimeEnabled(enabled: Boolean) {
        dataStore.edit { it[keyMedOnTime] = enabled }
    }

    override suspend fun setTombRemindersEnabled(enabled: Boolean) {
        dataStore.edit { it[keyTombReminders] = enabled }
    }

    override suspend fun setTombReminderMinuteOfDay(minute: Int) {
        dataStore.edit { it[keyTombReminderMinute] = minute.coerceIn(0, 24 * 60 - 1) }
    }

    override suspend fun setTombDays(days: Set<TombDay>) {
        // Enums are stored by name, so renaming a TombDay constant drops it on the next read in
        // tombDays.
        dataStore.edit { it[keyTombDays] = days.mapTo(HashSet()) { day -> day.name } }
    }

    override suspend fun setTombZhongyuanDay(day: Int) {
        // Only 14 is kept as given; any other value, such as 16 or 0, is stored as 15.
        dataStore.edit { it[keyTombZhongyuanDay] = if (day == 14) 14 else 15 }
    }

    override suspend fun setTombExcludedPersonIds(ids: Set<String>) {
        dataStore.edit { it[keyTombExcluded] = ids }
    }

    override suspend fun setTombIncludedPersonIds(ids: Set<String>) {
        dataStore.edit { it[keyTombIncluded] = ids }
    }

    /**
     * Reads and writes both sets inside one edit transaction, so concurrent toggles for different
     * people cannot overwrite each other's changes.
     */
    override suspend fun setTombMournerOn(personId: String, on: Boolean) {
        dataStore.edit { prefs ->
            val included = prefs[keyTombIncluded]?.toMutableSet() ?: mutableSetOf()
            val excluded = prefs[keyTombExcluded]?.toMutableSet() ?: mutableSetOf()
            // Moves the person into exactly one set. For example, with on = true and excluded =
            // {"p1"}, the result is included = {"p1"} and excluded = {}.
            if (on) {
                included += personId
                excluded -= personId
            } else {
                included -= personId
                excluded += personId
            }
            // Both sets are always written back, even when empty, so after the first toggle the
            // keys exist as stored empty sets.
            prefs[keyTombIncluded] = included
            prefs[keyTombExcluded] = excluded
        }
    }

    override suspend fun setHomeVisitHolidayNudge(enabled: Boolean) {
        dataStore.edit { it[keyHomeVisitNudge] = enabled }
    }

    override suspend fun setElderMode(enabled: Boolean) {
        dataStore.edit { it[keyElderMode] = enabled }
    }

    override suspend fun setNotificationPermissionRequested(requested: Boolean) {
        dataStore.edit { it[keyNotifRequested] = requested }
    }

    /**
     * Clamps the factor to MIN_FONT_SCALE_FACTOR..MAX_FONT_SCALE_FACTOR before storing it, so
     * fontScaleFactor only ever emits a stored value in that range or the default 1f.
     */
    override suspend fun setFontScaleFactor(factor: Float) {
        dataStore.edit {
            it[keyFontScaleFactor] = factor.coerceIn(MIN_FONT_SCALE_FACTOR, MAX_FONT_SCALE_FACTOR)
            // Removing the old key in the same edit means a reader never sees both the new float
            // and the old string at once.
            it.remove(keyFontScale) // 写新值后清理旧字符串键
        }
    }

    override suspend fun setThemeMode(mode: ThemeMode) {
        // Stores the enum name, which themeMode parses back with valueOf.
        dataStore.edit { it[keyThemeMode] = mode.name }
    }

    override suspend fun setThemeStyle(style: JrxStyle) {
        dataStore.edit { it[keyThemeStyle] = style.name }
    }

    override suspend fun setWidgetThemeMode(mode: WidgetThemeMode) {
        // Other code in the module that reads keyWidgetThemeMode directly sees this same enum
        // name.
        dataStore.edit { it[keyWidgetThemeMode] = mode.name }
    }

    override suspend fun setLastBackupAt(atMillis: Long) {
        dataStore.edit { it[keyLastBackupAt] = atMillis }
    }

    override suspend fun setTestToolsEnabled(enabled: Boolean) {
        dataStore.edit { it[keyTestTools] = enabled }
    }

    override suspend fun setEdgeLabelsEnabled(enabled: Boolean) {
        dataStore.edit { it[keyEdgeLabels] = enabled }
    }

    override suspend fun setIntroSeen(seen: Boolean) {
        dataStore.edit { it[keyIntroSeen] = seen }
    }

    /**
     * Because only the re-joined form is stored, two raw inputs that split into the same words
     * produce the same string, and the deduplicated weddingWords flow does not re-emit.
     */
    override suspend fun setWeddingWords(raw: String) {
        // 规范化写入：分割后再拼回
        dataStore.edit { it[keyWeddingWords] = WeddingWords.join(WeddingWords.split(raw)) }
    }

    override suspend fun setUpdateCheckEnabled(enabled: Boolean) {
        dataStore.edit { it[keyUpdateCheckEnabled] = enabled }
    }

    override suspend fun setReminderGuideSeen(seen: Boolean) {
        dataStore.edit { it[keyReminderGuideSeen] = seen }
    }

    /**
     * Timestamps and version codes below are stored exactly as given, with no range check.
     */
    override suspend fun setUpdateLastCheckAt(at: Long) {
        dataStore.edit { it[keyUpdateLastCheckAt] = at }
    }

    override suspend fun setUpdateKnownCode(code: Int) {
        dataStore.edit { it[keyUpdateKnownCode] = code }
    }

    override suspend fun setUpdateKnownName(name: String) {
        dataStore.edit { it[keyUpdateKnownName] = name }
    }

    override suspend fun setUpdateKnownNotes(notes: String) {
        dataStore.edit { it[keyUpdateKnownNotes] = notes }
    }

    override suspend fun setUpdateSkippedCode(code: Int) {
        dataStore.edit { it[keyUpdateSkippedCode] = code }
    }

    override suspend fun setGuardianPromoDismissed(dismissed: Boolean) {
        dataStore.edit { it[keyGuardianPromoDismissed] = dismissed }
    }

    /**
     * Removes every key, including the legacy font-scale string and the reminder run state.
     * Afterwards getReminderRunState returns null and every flow emits its default.
     */
    override suspend fun clear() {
        dataStore.edit { it.clear() }
    }
}
