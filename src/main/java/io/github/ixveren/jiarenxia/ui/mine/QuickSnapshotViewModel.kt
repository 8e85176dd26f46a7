/*
 * Holds the state for a test-tools screen. It saves, lists and restores quick snapshots through
 * the store, imports a bundled demo backup through the backup manager, clears data while keeping
 * snapshots, and turns the test-tools flag on or off after repeated taps on the version number.
 * The UI observes several flows. `busy` stops a restore and a demo import from overlapping.
 * `message` and `outcome` hold one-shot values that the UI resets through `onMessageShown` and
 * `onOutcomeConsumed`. To restore, `askRestore` first sets `pendingRestore`, and `confirmRestore`
 * then acts on it.
 */
package io.github.ixveren.jiarenxia.ui.mine

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore
import io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore.Snapshot
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase
import io.github.ixveren.jiarenxia.ui.restore.RestoreOutcome
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 测试工具：快速存档的存 / 列 / 复原、内置演示家庭导入、清空数据（保留快速存档），
 * 以及版本号连点切换测试工具开关。
 *
 * 复原成功后通过 [RestoreOutcome] 交给调用方收尾。
 */
@HiltViewModel
class QuickSnapshotViewModel @Inject constructor(
    private val store: QuickSnapshotStore,
    private val settings: SettingsRepository,
    private val clearAll: ClearAllDataUseCase,
    private val backup: BackupManager,
) : ViewModel() {

    /**
     * Stays empty until `openList` or `refresh` loads it, and only those two methods write it.
     */
    private val _snapshots = MutableStateFlow<List<Snapshot>>(emptyList())
    val snapshots: StateFlow<List<Snapshot>> = _snapshots

    /** 一次性提示文案（存档成功 / 开关切换 / 复原失败），展示后清空。 */
    val message = MutableStateFlow<String?>(null)

    /** 复原成功后的收尾结果，由调用方消费后清空。 */
    val outcome = MutableStateFlow<RestoreOutcome?>(null)

    /** 清空数据（保留快速存档）已完成。 */
    val cleared = MutableStateFlow(false)

    /** 档案列表抽屉是否打开。 */
    val listOpen = MutableStateFlow(false)

    /** 待二次确认的复原档案；非 null 即弹确认框。 */
    val pendingRestore = MutableStateFlow<Snapshot?>(null)

    /** 演示家庭导入/复原进行中，防连点重复导入。 */
    val busy = MutableStateFlow(false)

    /** 测试工具入口是否开启；来自 [SettingsRepository]。 */
    val testToolsEnabled = settings.testToolsEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    // ── 存 ─────────────────────────────────────────────────────────────────

    fun save() {
        viewModelScope.launch {
            store.save()
                .onSuccess { s -> message.value = "已存为快速存档（${s.persons} 人）" }
                .onFailure { message.value = "快速存档失败，请重试" }
        }
    }

    // ── 读（列表 / 复原）────────────────────────────────────────────────────

    fun openList() {
        listOpen.value = true
        // The drawer opens at once and shows the previously loaded list until `store.list()`
        // returns.
        viewModelScope.launch { _snapshots.value = store.list() }
    }

    fun refresh() {
        viewModelScope.launch { _snapshots.value = store.list() }
    }

    fun dismissList() {
        listOpen.value = false
        // Clearing the pending snapshot stops the confirm dialog from reappearing the next time
        // the drawer opens.
        pendingRestore.value = null
    }

    fun askRestore(snapshot: Snapshot) {
        pendingRestore.value = snapshot
    }

    /** 二次确认后真正复原。成功关抽屉并抛出 outcome 给调用方收尾。 */
    fun confirmRestore() {
        // Nothing happens without a pending snapshot, or while another restore or import holds
        // `busy`.
        val target = pendingRestore.value ?: return
        if (busy.value) return
        busy.value = true
        viewModelScope.launch {
            val result = store.restore(target.id)
            // The pending snapshot is cleared whatever the result, so the dialog closes, but the
            // drawer closes only on success.
            pendingRestore.value = null
            when (result) {
                is QuickSnapshotStore.RestoreResult.Ok -> {
                    listOpen.value = false
                    message.value = "已恢复 ${result.persons} 位家人"
                    // `hasSelf` from the restore result picks which of the two outcomes the caller
                    // receives.
                    outcome.value = if (result.hasSelf) RestoreOutcome.RESTORED_WITH_SELF
                    else RestoreOutcome.RESTORED_WITHOUT_SELF
                }
                QuickSnapshotStore.RestoreResult.NotFromThisDevice ->
                    message.value = "这份存档不是本机保存的"
                QuickSnapshotStore.RestoreResult.Failed ->
                    message.value = "读档失败，请重试"
            }
            busy.value = false
        }
    }

    // ── 演示家庭（一键导入内置资产压缩包）────────────────────────────────────

    /** 从 assets 内置的演示压缩包导入一户家庭。 */
    fun importDemoFamily(context: Context) {
        if (busy.value) return
        busy.value = true
        viewModelScope.launch {
            // `getOrThrow` turns a failed `Result` from `inspect` or `restore` into an exception,
            // so a failure at any step fails the whole import. The asset stream is closed before
            // restoring, and the block yields the person count from the plan summary.
            val result = runCatching {
                val plan = context.assets.open(DEMO_ASSET).use { stream ->
                    backup.inspect(stream, DEMO_PASSWORD.toCharArray()).getOrThrow()
                }
                backup.restore(plan).getOrThrow()
                plan.summary.persons
            }
            // `busy` is reset before reporting, on both success and failure.
            busy.value = false
            result.onSuccess { persons ->
                message.value = "已导入演示家庭（$persons 人）"
                // A demo import is always reported as including self.
                outcome.value = RestoreOutcome.RESTORED_WITH_SELF
            }.onFailure { message.value = "导入演示家庭失败，请重试" }
        }
    }

    // ── 清空数据（保留快速存档；测试工具开启时保留开关）─────────────────────

    fun clearDataKeepSnapshots() {
        viewModelScope.launch {
            // The flag is read before clearing and written back afterwards, so the tools entry
            // stays enabled if it was on.
            val toolsOn = settings.testToolsEnabled.first()
            clearAll.run(keepSnapshots = true)
            if (toolsOn) settings.setTestToolsEnabled(true)
            cleared.value = true
        }
    }

    // ── 隐藏开关：版本号连点 ────────────────────────────────────────────────

    private var tapCount = 0
    private var lastTapAt = 0L

    /** 版本号被点一次；[TAP_WINDOW_MS] 内连点 [TAP_TARGET] 次切换开关。 */
    fun onVersionTap() {
        val now = System.currentTimeMillis()
        // Each gap is measured from the previous tap, not from the first one. With taps 1.5 s
        // apart, the count climbs 1, 2, 3, and so on. A 2.5 s pause resets it to 1.
        tapCount = if (now - lastTapAt < TAP_WINDOW_MS) tapCount + 1 else 1
        lastTapAt = now
        if (tapCount >= TAP_TARGET) {
            // After the reset, a fresh run of seven quick taps is needed to toggle again.
            tapCount = 0
            viewModelScope.launch {
                // The new value is the inverse of the stored flag at the moment of toggling.
                val next = !settings.testToolsEnabled.first()
                settings.setTestToolsEnabled(next)
                message.value = if (next) "已开启测试工具" else "已关闭测试工具"
            }
        }
    }

    fun onMessageShown() {
        message.value = null
    }

    fun onOutcomeConsumed() {
        outcome.value = null
    }

    companion object {
        /**
         * Seven taps, each within 2000 ms of the previous one, toggle the flag.
         */
        private const val TAP_TARGET = 7
        private const val TAP_WINDOW_MS = 2_000L

        /** 内置演示家庭资产与其包密码。 */
        const val DEMO_ASSET = "ming_yongle_family.jrxb"
        const val DEMO_PASSWORD = "test1234"
    }
}
