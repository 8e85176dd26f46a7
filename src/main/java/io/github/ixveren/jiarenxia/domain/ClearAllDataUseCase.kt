/*
 * A singleton DataClearer that wipes family data, settings and spouse pairings. It also cancels
 * scheduled reminders, optionally clears quick snapshots, and dismisses active notifications
 * through the application context. The steps run one after another in a suspend function.
 */
package io.github.ixveren.jiarenxia.domain

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore
import io.github.ixveren.jiarenxia.reminder.ReminderScheduler

import javax.inject.Inject
import javax.inject.Singleton

/**
 * 清空全部数据：清家庭数据、设置与配偶配对，取消全部提醒与活跃通知。
 *
 * [run] 的 [keepSnapshots] 为 true 时跳过 [QuickSnapshotStore.clear]，清空后快照仍在。
 */
@Singleton
class ClearAllDataUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: FamilyRepository,
    private val settings: SettingsRepository,
    private val scheduler: ReminderScheduler,
    private val pairingStore: SpousePairingStore,
    /** 快照：默认随数据一起删除；keepSnapshots=true 时保留。 */
    private val snapshots: QuickSnapshotStore
) : DataClearer {

    /**
     * The interface entry point always deletes snapshots as well.
     */
    override suspend fun run() = run(keepSnapshots = false)

    /**
     * The calls are sequential; if one throws, none of the later steps run. Active notifications
     * are dismissed last, after the scheduler is cancelled, so already-shown reminders are removed
     * too.
     */
    suspend fun run(keepSnapshots: Boolean) {
        repository.clearAllData()
        settings.clear()
        pairingStore.clear()
        scheduler.cancelAll()
        if (!keepSnapshots) snapshots.clear()
        NotificationManagerCompat.from(context).cancelAll()
    }
}
