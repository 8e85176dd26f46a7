/*
 * Application class that receives its dependencies by field injection and hands StartupGate a
 * block that starts the background features. It also builds the WorkManager configuration from the
 * injected HiltWorkerFactory.
 */
package io.github.ixveren.jiarenxia

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import io.github.ixveren.jiarenxia.data.db.PersonDao
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.data.update.UpdateChecker
import io.github.ixveren.jiarenxia.reminder.ReminderSync
import io.github.ixveren.jiarenxia.widget.WidgetRefresh
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// 应用入口。@HiltAndroidApp 生成 Hilt_JiaRenXiaApp 作父类；启动门放行后开启提醒同步、小部件刷新与更新检查。
@HiltAndroidApp
class JiaRenXiaApp : Hilt_JiaRenXiaApp(), Configuration.Provider {

    @Inject lateinit var personDao: PersonDao
    @Inject lateinit var settings: SettingsRepository
    @Inject lateinit var reminderSync: ReminderSync
    @Inject lateinit var updateChecker: UpdateChecker
    @Inject lateinit var workerFactory: HiltWorkerFactory

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and
     * Dispatchers.Default keeps this work off the main thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        StartupGate.start(this) {
            reminderSync.start()
            WidgetRefresh.install(this)
            appScope.launch { updateChecker.autoCheckIfDue() }
        }
    }

    /**
     * Plugging in the injected workerFactory lets Hilt construct workers with their dependencies;
     * reading it before injection would throw, since the field is lateinit.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
