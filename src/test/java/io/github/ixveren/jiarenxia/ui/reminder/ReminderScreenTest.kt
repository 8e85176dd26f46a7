/*
 * Tests the reminder tab. Each test seeds data through the app component and then starts
 * MainActivity with the reminder tab extra. The tests cover a birthday card that opens an SMS
 * intent, marking a task done and undoing it, CSV export through a document-creation request, and
 * logging a home visit. Robolectric shadows record the intents the screen starts, answer the
 * document request and capture the bytes written to the content resolver. The assertions check
 * those recorded results rather than another app.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.HomeVisitRepositoryImpl
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.TaskDraft
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.clickAwaitingSnack
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import io.github.ixveren.jiarenxia.ui.AppHarness.value
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 「家事」Tab，从 MainActivity 带 openTab=reminder 打开。 */
@RunWith(RobolectricTestRunner::class)
class ReminderScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val today = LocalDate.now()

    /**
     * Saves a custom, non-repeating task anchored on due. It returns what value() unwraps from the
     * save result.
     */
    private fun seedTask(title: String, due: LocalDate): String = runBlocking {
        AppHarness.component.taskRepository()
            .save(TaskDraft(kind = TaskKind.CUSTOM, title = title, anchorDate = due, repeat = TaskRepeat.NONE)).value()
    }

    /**
     * Passes the tab extra so that MainActivity opens on the reminder tab.
     */
    private fun launchReminder() = AppHarness.launch(MainActivity.EXTRA_TAB to MainActivity.TAB_REMINDER)

    /** J30 + J34：明天的生日出现在家事里；「发祝福」打开短信，带长辈的祝福语。 */
    @Test
    fun birthdayTomorrowShowsAndBlessingOpensSms() {
        val self = AppHarness.seedSelf()
        // The birthday is tomorrow's month and day in 1960. Because 1960 is a leap year, withYear
        // keeps 29 February when tomorrow is that day instead of clamping it to the 28th.
        AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅", birthday = today.plusDays(1).withYear(1960), phone = "13800000000")
        launchReminder().use {
            // The substring match is needed because the card text holds more than the countdown
            // part.
            compose.awaitText("生日 · 1 天后", substring = true)
            compose.clickText("发祝福")
            // nextStartedActivity returns the intent the blessing button started. It is null if
            // nothing was started, and then the next line throws.
            val sms = shadowOf(AppHarness.app).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, sms.action)
            // The SMS target must be the phone number seeded for the mother.
            assertEquals("smsto:13800000000", sms.dataString)
            assertTrue(sms.getStringExtra("sms_body")!!.contains("祝您身体健康"))
        }
    }

    /** J32：标记办完后事项进「已办完」，撤销后回到待办。 */
    @Test
    fun markDoneMovesTaskAndUndoBringsItBack() {
        AppHarness.seedSelf()
        seedTask("交车险", today.plusDays(3))
        launchReminder().use {
            compose.awaitText("交车险")
            compose.clickAwaitingSnack("办完", "撤销")
            // 已进「已办完」：待办里的「办完」钮没了。
            compose.waitUntil(2_000) {
                compose.mainClock.advanceTimeByFrame()
                compose.onAllNodesWithText("办完").fetchSemanticsNodes().isEmpty()
            }
            // Undo has to be pressed while the snackbar is still showing.
            compose.onNodeWithText("撤销").performClick()
            // Turns automatic clock advancing back on so that the next wait can see the list
            // recompose.
            compose.mainClock.autoAdvance = true
            compose.awaitText("办完")
            // single() also fails if undo created a second task instead of restoring the first
            // one.
            val task = runBlocking { AppHarness.component.taskRepository().getTasks().single() }
            assertTrue(!task.done)
        }
    }

    /** J33：导出「未来 30 天」只写入范围内的事项。 */
    @Test
    fun csvExportWritesRowsOfChosenRange() {
        AppHarness.seedSelf()
        // The first task, at 3 days out, falls inside a 30-day range. This one, at 60 days, falls
        // outside it.
        seedTask("交车险", today.plusDays(3))
        seedTask("换身份证", today.plusDays(60))
        val out = ByteArrayOutputStream()
        val uri = Uri.parse("content://test/reminders.csv")
        // Writes through the content resolver to this uri land in out, so the exported CSV can be
        // read afterwards.
        shadowOf(AppHarness.app.contentResolver).registerOutputStream(uri, out)
        launchReminder().use { scenario ->
            compose.clickText("导出")
            compose.clickText("开始导出")
            // Lets the clicks settle so the document-creation request has been started before it
            // is inspected.
            compose.waitForIdle()
            scenario.onActivity { a ->
                val shadow = shadowOf(a)
                val req = shadow.nextStartedActivityForResult
                assertEquals(Intent.ACTION_CREATE_DOCUMENT, req.intent.action)
                // Answers the request with RESULT_OK and the registered uri, the way a user's
                // chosen location would come back. The screen then writes the CSV to that uri.
                shadow.receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
            // The export has finished once this message shows. Reading out any earlier could find
            // an incomplete file.
            compose.awaitText("已导出表格", substring = true)
        }
        // The bytes are read only after the scenario has closed.
        val csv = out.toString(Charsets.UTF_8.name())
        assertTrue(csv.contains("交车险"))
        assertTrue(!csv.contains("换身份证"))
    }

    /** J35：到期的回家计划「记一次回家」给该户每人记一次见面。 */
    @Test
    fun logHomeVisitWritesVisitLogs() {
        val self = AppHarness.seedSelf()
        val mom = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        val db = AppHarness.component.database()
        // The contact logged below is 40L * 24 * 3600 * 1000 = 3,456,000,000 ms in the past. The L
        // keeps the product as a Long, since as an Int it would pass 2,147,483,647 and overflow.
        runBlocking {
            // Creates a home whose only member is the mother, with a 30-day interval.
            HomeVisitRepositoryImpl(db, UuidIdGenerator(), SystemTimeSource()).addHome(listOf(mom), 30)
            // 上次回家是 40 天前，30 天一回的计划今天到期。
            AppHarness.component.contactRepository()
                .logContact(mom, ContactMethod.VISIT, null, System.currentTimeMillis() - 40L * 24 * 3600 * 1000)
        }
        launchReminder().use {
            compose.clickAwaitingSnack("记一次回家", "已记下回家")
        }
        // The logs are read after the scenario has closed.
        val logs = runBlocking { AppHarness.component.contactRepository().getLogs() }
        assertTrue(logs.any { it.personId == mom && it.method == ContactMethod.VISIT })
    }
}
