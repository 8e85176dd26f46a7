package io.github.ixveren.jiarenxia.ui.elder

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import io.github.ixveren.jiarenxia.ui.mine.AppRun
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 长辈版首页与家人页（ELDER_HOME / ELDER_PERSON）：大字页、拨号、退出长辈版。 */
@RunWith(RobolectricTestRunner::class)
class ElderScreensTest {

    @get:Rule val compose = createEmptyComposeRule()
    private val run = AppRun(compose)

    @Test
    fun elderPagesDialAFamilyMemberAndLeaveElderMode() {
        runBlocking { run.settings.setElderMode(true) }
        run.start()
        run.waitText("退出长辈版")
        run.waitText("打电话")
        compose.onAllNodesWithText("打电话")[0].performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(run.app).nextStartedActivity.action)

        compose.onAllNodesWithTag("elderMember")[0].performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("返回").performClick()
        run.click("退出长辈版")
        run.waitValue(false) { run.settings.elderMode.first() }
        run.waitText("家事")
    }
}
