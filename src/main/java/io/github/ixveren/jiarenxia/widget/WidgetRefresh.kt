/*
 * Keeps home-screen widgets current with no periodic updates. install() registers a broadcast
 * receiver for date, time and time-zone changes, then merges those signals with Room invalidations
 * on the timeline tables and with changes to widget-related settings. The merged stream is
 * debounced, and each signal that survives redraws every JrxAppWidget instance. Each call to
 * install() registers its own receiver and its own collector in the shared scope.
 */
package io.github.ixveren.jiarenxia.widget

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * 小部件刷新：时间线读的表、小部件相关设置变了，或换了一天，就重画所有小部件。
 * 小部件不定时自更新（updatePeriodMillis=0），全靠这里。
 */
object WidgetRefresh {

    /** 时间线读到的表（成员、日期与提醒、称呼、待办、联系、回家）。 */
    private val TABLES = arrayOf(
        "persons", "relationships", "important_dates", "reminder_preferences", "reminder_offsets",
        "custom_titles", "family_tasks", "family_task_offsets", "contact_plans", "contact_logs",
        "home_visit_plans", "home_visit_members",
    )

    /**
     * The scope lives as long as the object. SupervisorJob stops one failed child from cancelling
     * the scope, and Dispatchers.Default keeps the flow work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The opt-in is needed for debounce.
     */
    @OptIn(FlowPreview::class)
    fun install(app: Application) {
        val entry = WidgetEntryPoint.of(app)
        val settings = entry.settings()
        // extraBufferCapacity 1 lets tryEmit succeed from the receiver without suspending. While
        // one signal is already buffered, further emits are dropped, which costs nothing because
        // any single signal triggers the same full redraw.
        val dayChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // The receiver is registered against the application and is never unregistered here, so it
        // stays for as long as the process runs.
        ContextCompat.registerReceiver(
            app,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    dayChanged.tryEmit(Unit)
                }
            },
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // Each source is mapped to Unit so all of them merge into one trigger stream.
        // debounce(500) waits for half a second of quiet, so a transaction that touches several
        // tables yields one redraw. collectLatest cancels a redraw still in progress when a newer
        // signal arrives. runCatching stops a failed update from ending the collector.
        scope.launch {
            // 各设置流的首个值是当前值，不算变化。
            merge(
                entry.database().invalidationTracker.createFlow(*TABLES, emitInitialState = false).map { },
                settings.widgetThemeMode.drop(1).map { },
                settings.themeStyle.drop(1).map { },
                settings.tombRemindersEnabled.drop(1).map { },
                settings.tombDays.drop(1).map { },
                settings.tombExcludedPersonIds.drop(1).map { },
                settings.tombIncludedPersonIds.drop(1).map { },
                dayChanged,
            )
                .debounce(500L)
                .collectLatest { runCatching { JrxAppWidget().updateAll(app) } }
        }
    }
}
