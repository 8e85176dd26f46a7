package io.github.ixveren.jiarenxia.ui.reminder

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.ui.mine.AppRun
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 提醒、祭扫与回家设置（SETTINGS_REMINDERS / TOMB / HOME），从 MainActivity 的「家事」页进入。 */
@RunWith(RobolectricTestRunner::class)
class ReminderSettingsScreensTest {

    @get:Rule val compose = createEmptyComposeRule()
    private val run = AppRun(compose)

    @Test
    fun reminderSwitchIsStored() {
        run.start().openReminderTab("提醒设置")
        run.waitText("生日提醒")
        compose.onNodeWithTag("switch:生日提醒").performClick()
        run.waitValue(false) { run.settings.remindersEnabled.first() }
    }

    @Test
    fun tombDaySwitchIsStored() {
        run.start().openReminderTab("扫墓设置")
        run.waitText("清明")
        compose.onNodeWithTag("switch:清明").performClick()
        run.waitValue(false) { TombDay.QINGMING in run.settings.tombDays.first() }
    }

    @Test
    fun addingAHomeStoresItsMembersAndInterval() = runBlocking<Unit> {
        run.start().openReminderTab("回家设置")
        run.click("添加一个家")
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("candidate").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithTag("candidate")[0].performClick()
        run.click("下一步")
        run.click("每季度")
        run.waitValue(1) { run.db.homeVisitPlanDao().getAll().size }
        assertEquals(90, run.db.homeVisitPlanDao().getAll().single().intervalDays)
        run.waitText("每季度")
    }
}
