/*
 * Drives the data-management page from the app's start through AppRun. It covers backup to a
 * password-protected file, restore from a file, clearing all data, resetting to the demo family,
 * the hidden test tools and a forced reminder check. Each test opens the page through the Mine tab
 * and acts on it by visible text. It then checks the effect in the database, the settings flows or
 * WorkManager, not only on screen. The system file picker is answered by hand through
 * Robolectric's shadow, so each picker step needs a click that launched it before answerPicker
 * runs.
 */
package io.github.ixveren.jiarenxia.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkInfo
import androidx.work.WorkManager
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.demo.DemoSeedImpl
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 数据管理页（SETTINGS_DATA），从 MainActivity 起。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class DataScreenTest {

    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Built on the same rule, so its clicks and waits act on the screen this class's compose rule
     * sees. Its db, settings and app give the assertions direct access to stored state.
     */
    private val run = AppRun(compose)

    /** 系统文件选择器（新建 / 打开文档）在 Robolectric 里不跑：把用户选的文件作为结果交回。 */
    private fun answerPicker(file: File) {
        run.scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Takes the pending for-result launch that the preceding click started, which is why
            // callers wait for idle before answering.
            val request = shadow.peekNextStartedActivityForResult()
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun typePasswords(vararg fields: Int) {
        val nodes = compose.onAllNodes(hasSetTextAction())
        // Puts the same password into each listed field, picked by index among all nodes that
        // accept text, so 0 and 1 are the first two such fields on screen.
        fields.forEach { nodes[it].performTextReplacement("jia-123") }
    }

    @Test
    fun backupWritesAPasswordFileHoldingTheFamily() = runBlocking<Unit> {
        run.start().openMine("数据管理")
        run.waitText("还没有备份过")
        run.click("备份到文件")
        typePasswords(0, 1)
        run.click("下一步")
        compose.waitForIdle()
        val file = File(run.app.cacheDir, "backup.jrxb")
        answerPicker(file)
        // A null timestamp counts as 0, so this waits until a backup time has actually been
        // stored.
        run.waitValue(true) { (run.settings.lastBackupAt.first() ?: 0) > 0 }
        run.waitText("上次备份：")

        // Reopens the written file with the same password; getOrThrow fails the test if it cannot
        // be read, and its person count must match the live database.
        val plan = file.inputStream().use { BackupManager(run.app, run.db, run.settings).inspect(it, "jia-123".toCharArray()) }.getOrThrow()
        assertEquals(run.db.personDao().count(), plan.summary.persons)
    }

    @Test
    fun restoreFromAFileReplacesTheFamily() = runBlocking<Unit> {
        run.start().openMine("数据管理")
        val file = File(run.app.cacheDir, "bride.jrxb")
        // The picker hands back a file URI, so the bundled asset is first copied to a real file in
        // the cache directory.
        run.app.assets.open("demo_bride.jrxb").use { input -> file.outputStream().use { input.copyTo(it) } }
        run.click("从备份恢复")
        compose.waitForIdle()
        answerPicker(file)
        compose.onNode(hasSetTextAction()).performTextReplacement(DemoSeedImpl.DEMO_PASSWORD)
        run.click("解密")
        run.waitText("恢复这份备份？")
        run.click("恢复")
        run.waitValue("林晓") { run.db.personDao().getSelf()?.name }
        run.waitText("家事")
    }

    @Test
    fun clearAllDataLandsOnWelcomeWithAnEmptyDatabase() = runBlocking<Unit> {
        run.start().openMine("数据管理")
        run.click("清空全部数据")
        run.click("清空")
        run.waitText("新建档案")
        assertEquals(0, run.db.personDao().count())
    }

    @Test
    fun resetDemoDataReplacesTheFamilyWithTheDemoFamily() = runBlocking<Unit> {
        run.start().openMine("数据管理")
        run.click("恢复演示数据")
        run.clickForMessage("恢复", "已恢复演示数据")
        run.waitValue("林晓") { run.db.personDao().getSelf()?.name }
    }

    @Test
    fun sevenTapsOnTheVersionOpenTestToolsWithQuickSnapshotsAndDemoImport() = runBlocking<Unit> {
        run.start().openMine("关于")
        repeat(7) { compose.onNodeWithTag("version").performClick() }
        run.waitValue(true) { run.settings.testToolsEnabled.first() }
        compose.onNodeWithContentDescription("返回").performClick()
        run.click("数据管理")
        val persons = run.db.personDao().count()
        run.clickForMessage("快速存档", "已存为快速存档（$persons 人）")
        run.click("读档")
        run.waitText("· $persons 人")
        compose.onNodeWithText("· $persons 人", substring = true).performClick()
        // Index 1 takes the second node labelled 读档, because the button tapped above still matches
        // the same text.
        compose.onAllNodesWithText("读档")[1].performClick()
        run.waitText("家事")
        assertEquals(persons, run.db.personDao().count())

        run.openMine("数据管理")
        run.click("导入演示家庭")
        run.waitText("家事")
        assertEquals(persons, run.db.personDao().count())
    }

    @Test
    fun reminderCheckNowEnqueuesAForcedRun() = runBlocking<Unit> {
        run.settings.setTestToolsEnabled(true)
        run.start().openMine("数据管理")
        run.click("立即检查提醒")
        // Work enqueued for a worker carries the worker's class name as a tag, so any entry under
        // that name shows the check was queued; get() blocks on the returned future.
        compose.waitUntil(10_000) {
            WorkManager.getInstance(run.app).getWorkInfosByTag(
                "io.github.ixveren.jiarenxia.reminder.BirthdayReminderWorker",
            ).get().isNotEmpty()
        }
    }
}
