/*
 * Tests MedAlarmScheduler without Hilt. The dependencies are an in-memory Room database, a
 * settings DataStore in a file with a random name, and a TimeSource whose time the test sets
 * through nowMillis. rescheduleAll must set the alarm for the next dose after the current time.
 * Calling onAlarmFired after moving the clock to that time must post one notification for the
 * dose.
 */
package io.github.ixveren.jiarenxia.reminder

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.MedicationDraft
import io.github.ixveren.jiarenxia.data.MedicationRepositoryImpl
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.TimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 吃药准点：下一槽的时刻挂上闹钟；闹钟到点发通知。 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedAlarmSchedulerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * A fixed date, so trigger times compare exactly and do not depend on when the test runs.
     */
    private val today = LocalDate.of(2025, 6, 10)
    /**
     * Turns a minute of the fixed day into epoch milliseconds in the system zone; at(600) is 10:00
     * that day.
     */
    private fun at(minute: Int) = today.atTime(minute / 60, minute % 60).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    /**
     * Mutable, so the test can move time forward; the clock reads it again on every now() call.
     */
    private var nowMillis = at(10 * 60)
    private val clock = object : TimeSource {
        override fun now() = nowMillis
    }
    private val ids = UuidIdGenerator()
    /**
     * The family repository, the medication repository and the scheduler all share this clock, so
     * they agree on what counts as now.
     */
    private val family = FamilyRepositoryImpl(db, AvatarStorageImpl(context), ids, clock, TableLunarCalendar(IcuLunarCalendar()))
    private val meds = MedicationRepositoryImpl(db, ids, clock)
    /**
     * The random file name gives each instance its own settings file, so values left by an earlier
     * test are not read.
     */
    private val scheduler = MedAlarmScheduler(
        context, meds, ObserveFamilyOverview(family, KinshipEngine()),
        SettingsRepositoryImpl(PreferenceDataStoreFactory.create { File(context.filesDir, "${UUID.randomUUID()}.preferences_pb") }),
        AlarmManagerGateway(context), clock,
    )

    @After
    fun close() = db.close()

    @Test
    fun rescheduleSetsAlarmAtNextDoseAndFiringPostsIt() = runBlocking {
        val self = (family.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        meds.save(
            MedicationDraft(
                null, self, "阿司匹林", "1片", null, null, MedUsage.LONG_TERM, null, today.toEpochDay() - 1,
                null, null, null, times = listOf(8 * 60, 20 * 60),
            ),
        )

        scheduler.rescheduleAll()

        // 08:00 已过，下一槽是今天 20:00。
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The alarm is exactly at 20:00, with no offset added to the dose time.
        assertEquals(at(20 * 60), alarm.triggerAtTime)
        val fired = shadowOf(alarm.operation).savedIntent
        // The scheduler's own action and the dose minute both travel in the alarm's intent.
        assertEquals(MedAlarmScheduler.ACTION_MED_ON_TIME, fired.action)
        assertEquals(20 * 60, fired.getIntExtra("medOnTimeMinute", -1))

        // The clock is moved to the trigger time before firing, as it would be when the alarm
        // actually goes off.
        nowMillis = at(20 * 60)
        // Passes the person, the dose minute and the time the alarm was set for, which are what
        // the receiver would hand over.
        scheduler.onAlarmFired(self, 20 * 60, alarm.triggerAtTime)

        val notes = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notes.size)
        // Minute 1200 is formatted as "20:00", followed by the medication's name and amount.
        assertEquals("20:00 该吃药了：阿司匹林 1片", notes[0].extras.getString("android.text"))
    }
}
