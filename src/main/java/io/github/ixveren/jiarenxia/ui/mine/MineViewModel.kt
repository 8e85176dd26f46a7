/*
 * Backs the "mine" settings screen by merging the self profile, many settings flows, a local
 * cleared flag and a pending message into one MineUiState. User actions become settings writes
 * launched on viewModelScope. Those writes never touch ui directly: a new value reaches the screen
 * only when the matching settings flow emits. Backup export, restore and demo reset all post text
 * through the shared message flow, which the screen clears with onMessageShown after showing it.
 */
package io.github.ixveren.jiarenxia.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.demo.DemoSeed
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.data.settings.ThemeMode
import io.github.ixveren.jiarenxia.data.settings.WidgetThemeMode
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import io.github.ixveren.jiarenxia.reminder.ReminderScheduler
import io.github.ixveren.jiarenxia.ui.backup.BackupExportFlow
import io.github.ixveren.jiarenxia.ui.restore.RestoreFlow
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MineViewModel @Inject constructor(
    private val repository: FamilyRepository,
    private val settings: SettingsRepository,
    private val scheduler: ReminderScheduler,
    private val clearAll: ClearAllDataUseCase,
    private val backup: BackupManager,
    private val appEvents: AppEvents,
    private val demoSeed: DemoSeed,
) : ViewModel() {

    /**
     * Read once at construction, so later changes in demoSeed are not reflected here.
     */
    val demoDisplayName: String = demoSeed.displayName()

    /**
     * Null means nothing to show. A new message replaces an unshown one, and posting identical
     * text again before it is cleared emits nothing, because StateFlow skips equal values.
     */
    private val message = MutableStateFlow<String?>(null)

    /**
     * Its messages go into the same message flow as restore and demo reset.
     */
    val backupExport = BackupExportFlow(
        scope = viewModelScope,
        backup = backup,
        settings = settings,
        onMessage = { message.value = it },
    )
    /**
     * Restore here always reports that it overwrites existing data, because hasLocalData always
     * returns true.
     */
    val restore = RestoreFlow(
        scope = viewModelScope,
        backup = backup,
        appEvents = appEvents,
        hasLocalData = { true },
        onMessage = { message.value = it },
    )

    /**
     * Set to true only after clearAll.run() returns normally, and never reset to false in this
     * class.
     */
    private val cleared = MutableStateFlow(false)
    /**
     * Nothing emits until every source flow has emitted once, so until then ui holds the default
     * MineUiState(). The five typed flows are combined first and the rest are chained with copy.
     * lastBackupAt of 0 or less becomes null, meaning no backup is recorded.
     * WhileSubscribed(5_000) keeps the sources running for five seconds after the last collector
     * leaves.
     */
    val ui: StateFlow<MineUiState> = combine(
        repository.observeSelf(),
        settings.remindersEnabled,
        settings.themeMode,
        settings.fontScaleFactor,
        cleared,
    ) { self, enabled, mode, factor, c ->
        MineUiState(
            self = self,
            remindersEnabled = enabled,
            themeMode = mode,
            fontScaleFactor = factor,
            cleared = c,
        )
    }.combine(settings.taskRemindersEnabled) { st, t -> st.copy(taskRemindersEnabled = t) }
        .combine(settings.contactRemindersEnabled) { st, c -> st.copy(contactRemindersEnabled = c) }
        .combine(settings.reminderMinuteOfDay) { st, m -> st.copy(reminderMinuteOfDay = m) }
        .combine(settings.taskReminderMinuteOfDay) { st, m -> st.copy(taskReminderMinuteOfDay = m) }
        .combine(settings.contactReminderMinuteOfDay) { st, m -> st.copy(contactReminderMinuteOfDay = m) }
        .combine(settings.themeStyle) { st, style -> st.copy(themeStyle = style) }
        .combine(settings.widgetThemeMode) { st, mode -> st.copy(widgetThemeMode = mode) }
        .combine(settings.lastBackupAt) { st, t -> st.copy(lastBackupAt = t.takeIf { it > 0 }) }
        .combine(message) { st, m -> st.copy(message = m) }
        .combine(settings.weddingWords) { st, words -> st.copy(weddingWords = words) }
        .combine(settings.elderMode) { st, enabled -> st.copy(elderMode = enabled) }
        .combine(settings.guardianPromoDismissed) { st, dismissed ->
            st.copy(guardianPromoDismissed = dismissed)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MineUiState())

    /** 演示数据重置后的一次性事件。 */
    private val _demoResetDone = MutableStateFlow(false)
    val demoResetDone: StateFlow<Boolean> = _demoResetDone

    /**
     * Resetting to null lets the same text be shown again later.
     */
    fun onMessageShown() { message.value = null }

    /**
     * Returns before the write completes; the switch updates only when settings.remindersEnabled
     * emits the stored value.
     */
    fun setRemindersEnabled(enabled: Boolean) {
        viewModelScope.launch { settings.setRemindersEnabled(enabled) }
    }

    fun setTaskRemindersEnabled(enabled: Boolean) {
        viewModelScope.launch { settings.setTaskRemindersEnabled(enabled) }
    }

    fun setContactRemindersEnabled(enabled: Boolean) {
        viewModelScope.launch { settings.setContactRemindersEnabled(enabled) }
    }

    /** 长辈版开关。 */
    fun setElderMode(enabled: Boolean) {
        viewModelScope.launch { settings.setElderMode(enabled) }
    }

    fun onGuardianPromoDismiss() {
        viewModelScope.launch { settings.setGuardianPromoDismissed(true) }
    }

    /**
     * The stored value is the joined string, and ui.weddingWords is whatever settings.weddingWords
     * emits back.
     */
    fun setWeddingWords(words: Pair<String, String>) {
        viewModelScope.launch { settings.setWeddingWords(WeddingWords.join(words)) }
    }

    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch { settings.setThemeMode(mode) }
    }

    fun setThemeStyle(style: JrxStyle) {
        viewModelScope.launch { settings.setThemeStyle(style) }
    }

    fun setWidgetThemeMode(mode: WidgetThemeMode) {
        viewModelScope.launch { settings.setWidgetThemeMode(mode) }
    }

    fun setFontScaleFactor(factor: Float) {
        viewModelScope.launch { settings.setFontScaleFactor(factor) }
    }

    fun setReminderMinuteOfDay(minute: Int) {
        viewModelScope.launch { settings.setReminderMinuteOfDay(minute) }
    }

    fun setTaskReminderMinuteOfDay(minute: Int) {
        viewModelScope.launch { settings.setTaskReminderMinuteOfDay(minute) }
    }

    fun setContactReminderMinuteOfDay(minute: Int) {
        viewModelScope.launch { settings.setContactReminderMinuteOfDay(minute) }
    }

    /**
     * Runs synchronously without a coroutine and does not change any UI state.
     */
    fun debugCheckReminders() {
        scheduler.enqueueDebugRun()
    }

    /**
     * If run() throws, the coroutine fails and cleared stays false.
     */
    fun clearAllData() {
        viewModelScope.launch {
            clearAll.run()
            cleared.value = true
        }
    }

    /**
     * Must be called after handling the event, because a StateFlow already holding true would not
     * emit a second true on the next reset.
     */
    fun onDemoResetDone() { _demoResetDone.value = false }

    /**
     * On failure only the retry message is posted and demoResetDone is left unchanged.
     */
    fun resetDemoData() {
        viewModelScope.launch {
            val ok = demoSeed.resetDemo()
            message.value = if (ok) "已恢复演示数据" else "恢复失败，请重试"
            if (ok) _demoResetDone.value = true
        }
    }
}
