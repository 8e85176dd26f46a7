/*
 * Runs the medication alarm inside the real Hilt application. It stores a medication whose only
 * dose is five minutes from now, launches MainActivity and waits for the app to set an alarm. It
 * then sends the alarm's PendingIntent as the system would, and expects MedAlarmReceiver to post a
 * notification with the dose time, name and amount. The main looper is idled between polls so that
 * the app's queued work can run.
 */
package io.github.ixveren.jiarenxia.reminder

import android.app.AlarmManager
import android.app.NotificationManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.ixveren.jiarenxia.JiaRenXiaApp
import io.github.ixveren.jiarenxia.JiaRenXiaApp_HiltComponents
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.MedicationDraft
import io.github.ixveren.jiarenxia.data.MedicationRepositoryImpl
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J29：运行中的应用在 MainActivity 回到前台时挂上吃药闹钟；闹钟到点经 MedAlarmReceiver 发通知。 */
@RunWith(RobolectricTestRunner::class)
class MedAlarmReceiverTest {

    private val app: JiaRenXiaApp = ApplicationProvider.getApplicationContext()
    private val component = app.generatedComponent() as JiaRenXiaApp_HiltComponents.SingletonC

    /**
     * Checks repeatedly, idling the main looper before each 20 ms sleep, and fails with the given
     * message after 500 tries.
     */
    private fun await(what: String, check: () -> Boolean) {
        // Robolectric 的时钟不随真实时间走：按次数等（至多约 10 秒）。
        var tries = 0
        while (!check()) {
            assertTrue(what, tries++ < 500)
            shadowOf(app.mainLooper).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun resumeSetsAlarmAndItsBroadcastPostsTheDose() {
        val now = LocalTime.now()
        // Minute of the day five minutes ahead, wrapped past midnight: at 23:58, 23*60+58+5 =
        // 1443, and 1443 % 1440 = 3, which is 00:03.
        val minute = (now.hour * 60 + now.minute + 5) % (24 * 60)
        runBlocking {
            val self = (component.familyRepository().createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
            // Passes the epoch day before today, so the entry is already in effect when the alarm
            // is computed.
            MedicationRepositoryImpl(component.database(), UuidIdGenerator(), SystemTimeSource()).save(
                MedicationDraft(
                    null, self, "阿司匹林", "1片", null, null, MedUsage.LONG_TERM, null, LocalDate.now().toEpochDay() - 1,
                    null, null, null, times = listOf(minute),
                ),
            )
        }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

        ActivityScenario.launch(MainActivity::class.java).use {
            // No alarm is set until the activity has started and resumed.
            await("alarm set") { alarms.peekNextScheduledAlarm() != null }
            val alarm = alarms.peekNextScheduledAlarm()!!
            // The alarm's intent carries the dose minute, which the receiver uses in the text.
            assertEquals(minute, shadowOf(alarm.operation).savedIntent.getIntExtra("medOnTimeMinute", -1))

            // 到点：系统发出闹钟的广播。
            alarm.operation!!.send()
            val notes = shadowOf(app.getSystemService(NotificationManager::class.java))
            await("dose posted") { notes.allNotifications.isNotEmpty() }
            val text = notes.allNotifications.single().extras.getString("android.text")!!
            // The time is formatted as two-digit hour and minute, for example minute 3 becomes
            // "00:03".
            assertEquals("%02d:%02d 该吃药了：阿司匹林 1片".format(minute / 60, minute % 60), text)
        }
    }
}
