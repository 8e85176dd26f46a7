package io.github.ixveren.jiarenxia.reminder

import android.app.Application
import android.app.NotificationManager
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.BabyCelebrationRepositoryImpl
import io.github.ixveren.jiarenxia.data.ChecklistRepositoryImpl
import io.github.ixveren.jiarenxia.data.ContactRepositoryImpl
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepositoryImpl
import io.github.ixveren.jiarenxia.data.HomeVisitRepositoryImpl
import io.github.ixveren.jiarenxia.data.MedicationRepositoryImpl
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.PregnancyRepositoryImpl
import io.github.ixveren.jiarenxia.data.TimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 每日检查：今天过生日的家人发一条点开即到此人的通知；总开关关掉则不发。 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BirthdayReminderWorkerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val clock = object : TimeSource {
        override fun now() = LocalDateTime.of(2025, 6, 10, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
    private val ids = UuidIdGenerator()
    private val lunar = TableLunarCalendar(IcuLunarCalendar())
    private val family = FamilyRepositoryImpl(db, AvatarStorageImpl(context), ids, clock, lunar)
    private val tasks = FamilyTaskRepositoryImpl(db, ids, clock)
    private val settings = SettingsRepositoryImpl(
        PreferenceDataStoreFactory.create { File(context.filesDir, "${UUID.randomUUID()}.preferences_pb") },
    )
    private val direct = Executor { it.run() }

    @Before
    fun workManager() {
        // WorkManager 只能初始化一次；同一进程里后面的测试沿用。
        runCatching { WorkManager.initialize(context, Configuration.Builder().setExecutor(direct).build()) }
    }

    @After
    fun close() = db.close()

    private fun worker(input: Data = Data.EMPTY) = BirthdayReminderWorker(
        context,
        WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
            Dispatchers.Unconfined, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() },
        ),
        family, tasks, ContactRepositoryImpl(db, ids, clock), HomeVisitRepositoryImpl(db, ids, clock),
        PregnancyRepositoryImpl(db, ids, clock, family), ChecklistRepositoryImpl(db, ids, clock),
        BabyCelebrationRepositoryImpl(db), MedicationRepositoryImpl(db, ids, clock), settings,
        ObserveFamilyOverview(family, KinshipEngine()), lunar, clock,
    )

    /** 本人 + 6 月 10 日（今天）过生日、开了提醒的母亲；返回母亲 id。 */
    private suspend fun motherWithBirthdayToday(): String {
        val self = (family.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        val draft = PersonDraft(
            "王秀英", Gender.FEMALE, birthdays = PersonBirthdays(solar = BirthdayValue(PartialDate(1960, 6, 10))),
        )
        val mother = (family.createRelative(draft, self, RelationRole.MOTHER) as FamilyResult.Success).value
        family.setReminderEnabled(mother, true, ImportantDateType.BIRTHDAY_SOLAR)
        return mother
    }

    private fun posted() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun birthdayTodayPostsNotificationThatOpensThePerson() = runBlocking {
        val mother = motherWithBirthdayToday()

        worker().doWork()

        val notes = posted()
        assertEquals(1, notes.size)
        val intent = shadowOf(notes[0].contentIntent).savedIntent
        assertEquals(mother, intent.getStringExtra("personId"))
        assertTrue(notes[0].extras.getString("android.text")!!.startsWith("今天是"))
        // 当天已发的记在运行状态里，下一次跑排进唯一任务。
        assertEquals(1, settings.getReminderRunState()!!.second.size)
        val next = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WorkManagerReminderScheduler.WORK_NAME).get()
        assertTrue(next.any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun remindersOffPostsNothing() = runBlocking {
        motherWithBirthdayToday()
        settings.setRemindersEnabled(false)

        worker().doWork()

        assertTrue(posted().isEmpty())
    }
}
