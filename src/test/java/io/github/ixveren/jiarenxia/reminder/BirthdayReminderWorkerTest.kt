/*
 * Runs the birthday reminder inside the real Hilt application: repositories come from the
 * generated singleton component, and WorkManager is replaced before each test by a
 * TestWorkManagerImpl built from the app's own configuration. One test seeds a mother whose
 * birthday is today and waits for the work the app scheduled by itself. It then checks that a
 * notification is posted, that the next check is enqueued and that tapping the notification opens
 * MainActivity, which consumes the person id. The other test runs a factory-built worker directly
 * with reminders switched off. await pumps the main looper, because WorkManager's completion
 * callbacks run there.
 */
package io.github.ixveren.jiarenxia.reminder

import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import io.github.ixveren.jiarenxia.JiaRenXiaApp
import io.github.ixveren.jiarenxia.JiaRenXiaApp_HiltComponents
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.PersonDraft
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * 运行中的应用：启动后提醒同步把每日检查排进 WorkManager；检查（应用的 HiltWorkerFactory 造的 worker）
 * 给今天过生日的家人发通知，点开即打开 MainActivity 并落到此人；总开关关掉则不发。
 */
@RunWith(RobolectricTestRunner::class)
class BirthdayReminderWorkerTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app: JiaRenXiaApp = ApplicationProvider.getApplicationContext()
    /**
     * The Hilt singleton component is cast to expose its accessors, so the test writes through the
     * same repositories the app reads.
     */
    private val component = app.generatedComponent() as JiaRenXiaApp_HiltComponents.SingletonC
    private val family = component.familyRepository()
    private val settings = component.settingsRepository()
    /**
     * Runs each task on the calling thread, so work handed to the worker's executors finishes
     * before the call returns.
     */
    private val direct = Executor { it.run() }

    /** WorkManager 是进程级单例：换成本测试应用的一份（同 work-testing 的做法），免得沿用前一个测试的应用。 */
    @Before
    fun workManager() {
        val config = app.workManagerConfiguration
        // The delegate is built from the app's configuration, so workers come from its
        // HiltWorkerFactory.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    @After
    fun releaseWorkManager() = WorkManagerImpl.setDelegate(null)

    /** WorkManager 到点会造的那个 worker：经应用的 HiltWorkerFactory。 */
    private fun worker(): BirthdayReminderWorker {
        val factory = app.workManagerConfiguration.workerFactory
        // The progress and foreground updaters throw, so the test fails if the worker tries to
        // report progress or run in the foreground.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            Dispatchers.Unconfined, WorkManagerTaskExecutor(direct), factory,
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() },
        )
        // createWorker picks the class by name, as WorkManager does at run time, so the worker
        // gets the same injected dependencies.
        return factory.createWorker(app, BirthdayReminderWorker::class.java.name, params) as BirthdayReminderWorker
    }

    /** 本人 + 今天过生日、开了提醒的母亲；提醒时刻设在 0 点，今天任何时候跑都已到点。返回母亲 id。 */
    private fun motherWithBirthdayToday(): String = runBlocking {
        // Uses the real current date, so the birthday falls on whatever day the test runs.
        val today = LocalDate.now()
        val self = (family.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        val draft = PersonDraft(
            "王秀英", Gender.FEMALE,
            birthdays = PersonBirthdays(solar = BirthdayValue(PartialDate(1960, today.monthValue, today.dayOfMonth))),
        )
        val mother = (family.createRelative(draft, self, RelationRole.MOTHER) as FamilyResult.Success).value
        // Turns on the reminder for the solar birthday only, the same date type the draft sets.
        family.setReminderEnabled(mother, true, ImportantDateType.BIRTHDAY_SOLAR)
        settings.setReminderMinuteOfDay(0)
        mother
    }

    /**
     * Robolectric's shadow returns every notification posted so far, without needing a
     * notification listener.
     */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Blocks on the returned future to read the current entries of the unique work.
     */
    private fun uniqueWork() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkManagerReminderScheduler.WORK_NAME).get()

    /** 等到 [check] 成立：WorkManager 的完成回调走主线程，等待时让主线程跑起来（至多约 10 秒）。 */
    private fun await(what: String, check: () -> Boolean) {
        // Up to 200 tries with 50 ms sleeps; the assertion message names the condition that was
        // being waited for.
        var tries = 0
        while (!check()) {
            assertTrue(what, tries++ < 200)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * J39：添了今天过生日的家人，启动时开起的提醒同步就让 WorkManager 跑检查，通知发出，下一次检查排进唯一任务；
     * 点开通知，MainActivity 带着此人的 id 交给导航宿主。
     */
    @Test
    fun startedAppPostsTodaysBirthdayAndTheTapOpensThePerson() {
        val mother = motherWithBirthdayToday()

        // Nothing here runs the worker; the notification must come from work the app scheduled on
        // its own at startup.
        await("birthday posted") { posted().isNotEmpty() }
        val note = posted().single()
        // The standard text extra of the notification is read back, and it must begin with the
        // "today is" wording.
        assertTrue(note.extras.getString("android.text")!!.startsWith("今天是"))
        // The PendingIntent's shadow exposes the intent it was created with, which is then
        // launched below as if the user had tapped it.
        val tap = shadowOf(note.contentIntent).savedIntent
        assertEquals(mother, tap.getStringExtra(MainActivity.EXTRA_PERSON_ID))
        // After posting, the unique work must hold an ENQUEUED entry again for the next day's
        // check.
        await("next check enqueued") { uniqueWork().any { it.state == WorkInfo.State.ENQUEUED } }

        ActivityScenario.launch<MainActivity>(tap).use { scenario ->
            val pending = MainActivity::class.java.getDeclaredField("pendingPersonId").apply { isAccessible = true }
            // 导航宿主确认此人存在、转去其页面后清空待处理的 id。
            compose.waitUntil(10_000) {
                var consumed = false
                // onActivity runs on the main thread; a null value means the nav host has consumed
                // the id.
                scenario.onActivity { consumed = (pending.get(it) as MutableStateFlow<*>).value == null }
                consumed
            }
        }
    }

    /** 任务 A：总开关关掉，WorkManager 造的 worker 跑完也不发。 */
    @Test
    fun remindersOffPostsNothing() {
        // The master switch is turned off before seeding, so nothing is posted even though the
        // reminder exists.
        runBlocking { settings.setRemindersEnabled(false) }
        motherWithBirthdayToday()

        // Runs the worker directly instead of waiting for scheduling; doWork suspends, so it is
        // called inside runBlocking.
        runBlocking { worker().doWork() }

        assertTrue(posted().isEmpty())
    }
}
