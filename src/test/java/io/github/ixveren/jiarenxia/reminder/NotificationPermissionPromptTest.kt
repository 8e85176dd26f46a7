/*
 * Drives the real app under Robolectric to check that the notification-permission explanation is
 * asked about once and that the answer is stored. Both tests seed the self person through the Hilt
 * singleton component and launch MainActivity on the reminder tab. They then click through Compose
 * text nodes and read notificationPermissionRequested from the same settingsRepository the
 * activity writes to. The first test delivers a granted result by hand, then builds a fresh
 * NotificationPermissionRequester to show that a second request skips the explanation. The second
 * test reaches the prompt through reminder settings, declines it, and checks that reopening
 * settings does not offer it again.
 */
package io.github.ixveren.jiarenxia.reminder

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.ixveren.jiarenxia.JiaRenXiaApp
import io.github.ixveren.jiarenxia.JiaRenXiaApp_HiltComponents
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.ui.common.NotificationPermissionRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J55：通知权限在「家事」页读过提醒说明后问一次，答复记下；记下后不再问。 */
@RunWith(RobolectricTestRunner::class)
class NotificationPermissionPromptTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app: JiaRenXiaApp = ApplicationProvider.getApplicationContext()
    /**
     * Taken from the same singleton component the activity uses, so values written through the UI
     * can be read here without restarting anything.
     */
    private val settings = (app.generatedComponent() as JiaRenXiaApp_HiltComponents.SingletonC).settingsRepository()

    private fun click(text: String) {
        // Screens load their data asynchronously, so this polls the semantics tree for up to 10 s.
        // onNodeWithText would fail at once if the node were absent, and it also fails if more
        // than one node matches.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
    }

    /** 建好本人，从 MainActivity 打开「家事」页。 */
    private fun launchOnReminderTab(): ActivityScenario<MainActivity> {
        // runBlocking makes the self person exist before the activity starts, so the activity's
        // first read already sees it.
        runBlocking {
            (app.generatedComponent() as JiaRenXiaApp_HiltComponents.SingletonC).familyRepository()
                .createSelf(PersonDraft("小明", Gender.MALE))
        }
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_REMINDER)
        return ActivityScenario.launch(intent)
    }

    @Test
    fun reminderGuideAsksOnceAndStoresTheAnswer() {
        launchOnReminderTab().use { scenario ->
            click("知道了")
            click("去开启")
            // Lets the click's permission request reach the activity before the shadow is
            // inspected.
            compose.waitForIdle()
            // Robolectric shows no system dialog. The request captured by the shadow is answered
            // by calling onRequestPermissionsResult with its own requestCode and permissions, and
            // the assertion first requires that exactly POST_NOTIFICATIONS was asked for.
            scenario.onActivity { activity ->
                val asked = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
                // 用户允许：结果交回页面，说明收起。
                activity.onRequestPermissionsResult(
                    asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED),
                )
            }
            // The "知道了" button disappearing shows that the page received the result and closed the
            // explanation.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("知道了")).fetchSemanticsNodes().isEmpty() }
        }
        // Read after the scenario is closed, so this checks the stored flag rather than anything
        // on screen.
        assertTrue(runBlocking { settings.notificationPermissionRequested.first() })

        // 已问过：再请求不弹说明，直接放行。
        var shown = false
        var finished = false
        // Unconfined runs the requester's coroutine inline until it first suspends. The third
        // argument sets shown, so shown staying false means the explanation callback never ran.
        NotificationPermissionRequester(app, CoroutineScope(Dispatchers.Unconfined), { shown = true }, {})
            .request { finished = true }
        // Polls up to 250 × 20 ms = 5 s for the completion callback, because work resumed after a
        // suspension may finish on another thread.
        repeat(250) { if (!finished) Thread.sleep(20) }
        assertTrue(finished)
        assertFalse(shown)
    }

    /** J55：先开「提醒设置」（家事引导随之记为已看）：说明在这里弹一次，答复记下，再开不再问。 */
    @Test
    fun reminderSettingsAsksOnceBeforeTheGuide() {
        launchOnReminderTab().use { scenario ->
            click("提醒设置")
            click("暂不")
            // Even the "暂不" answer must store the flag. The wait reads settings directly instead
            // of looking for any UI change.
            compose.waitUntil(10_000) { runBlocking { settings.notificationPermissionRequested.first() } }
            // Going back leaves the settings page, so the second "提醒设置" click opens it afresh.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            click("提醒设置")
            // Waiting for "生日提醒" makes sure the page has rendered. Without it, the absence check
            // below could pass on an empty screen.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("生日提醒")).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(compose.onAllNodes(hasText("开启通知")).fetchSemanticsNodes().isEmpty())
        }
    }
}
