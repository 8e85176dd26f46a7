/*
 * Drives the real MainActivity through AppHarness and checks which screen appears at launch, after
 * an openTab extra and after a data-cleared event. Each test closes its scenario with use, so the
 * activities do not carry over between tests.
 */
package io.github.ixveren.jiarenxia.navigation

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 启动路由、外部 openTab 与清空数据后的回流，全部从 MainActivity 走。 */
@RunWith(RobolectricTestRunner::class)
class AppNavHostTest {
    /**
     * An empty compose rule, because AppHarness launches the activity itself and the rule only
     * finds and waits on the nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** J1 + J2：新装无本人 → 启动页 → 引导（记为看过）→ 欢迎页。 */
    @Test
    fun freshInstallGoesLaunchIntroWelcome() {
        AppHarness.launch().use {
            compose.clickText("开始")
            compose.clickText("知道了")
            compose.awaitText("从备份恢复")
            // Polls the persisted introSeen flag for up to 5 seconds, because the settings write
            // can finish after the welcome screen is already showing.
            compose.waitUntil(5_000) { runBlocking { AppHarness.component.settingsRepository().introSeen.first() } }
        }
    }

    /** J1 + J6：已有本人直接进主页；openTab=reminder 打开「家事」Tab，点底栏切到「我的」。 */
    @Test
    fun openTabExtraOpensReminderTab() {
        // The self person is seeded before launch, so the start route skips onboarding and goes to
        // the main screen.
        AppHarness.seedSelf("王小明")
        AppHarness.launch(MainActivity.EXTRA_TAB to MainActivity.TAB_REMINDER).use {
            compose.awaitText("新建事项")
            compose.onAllNodesWithText("我的").onFirst().performClick()
            compose.awaitText("数据管理")
        }
    }

    /** 清空数据的事件把人带回欢迎页。 */
    @Test
    fun dataClearedReturnsToWelcome() {
        AppHarness.seedSelf()
        AppHarness.launch().use { scenario ->
            compose.awaitText("我 · 王小明")
            scenario.onActivity { a ->
                val vm = ViewModelProvider(a)[AppNavViewModel::class.java]
                // emitDataCleared suspends, so it runs inside runBlocking on the activity's
                // thread.
                runBlocking { vm.events.emitDataCleared() }
            }
            compose.awaitText("从备份恢复")
        }
    }
}
