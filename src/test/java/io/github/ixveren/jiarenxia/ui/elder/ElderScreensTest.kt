/*
 * Exercises elder mode end to end through AppRun on a tall screen. It restores the demo_bride.jrxb
 * asset, turns on the switch in the Mine feature page, and waits until the elderMode setting is
 * stored. It then restarts the activity and expects the elder home page. From there it checks
 * dialling, opening and leaving a member page, and exiting elder mode back to the normal home tab.
 */
package io.github.ixveren.jiarenxia.ui.elder

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import io.github.ixveren.jiarenxia.ui.mine.AppRun
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 长辈版（功能模块里打开；ELDER_HOME / ELDER_PERSON）：重启后进长辈首页、拨号、看家人、退出长辈版。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ElderScreensTest {

    @get:Rule val compose = createEmptyComposeRule()
    /**
     * AppRun shares this compose rule, so its waits and clicks act on whatever activity the rule
     * is observing.
     */
    private val run = AppRun(compose)

    @Test
    fun elderModeOnMakesElderHomeThePageAfterRestartUntilLeft() {
        run.start("demo_bride.jrxb").openMine("功能模块")
        compose.onNodeWithTag("elderModeSwitch").performClick()
        // waitValue lets the main thread go idle before each read, so the restart happens only
        // after the switch's write has landed.
        run.waitValue(true) { run.settings.elderMode.first() }
        run.restart()
        run.waitText("退出长辈版")
        run.waitText("打电话")
        compose.onAllNodesWithText("打电话")[0].performClick()
        // The shadow application records the started intent instead of opening a dialer.
        // nextStartedActivity removes it, so a later check would see only newer intents.
        assertEquals(Intent.ACTION_DIAL, shadowOf(run.app).nextStartedActivity.action)

        compose.onAllNodesWithTag("elderMember")[0].performClick()
        // The back button appearing is the sign that the member page opened.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("返回").performClick()
        run.click("退出长辈版")
        run.waitValue(false) { run.settings.elderMode.first() }
        // Seeing "家事" again confirms the app is back on the normal home page with its bottom bar.
        run.waitText("家事")
    }
}
