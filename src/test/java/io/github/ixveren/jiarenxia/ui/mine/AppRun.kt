/*
 * Drives the real application from MainActivity for UI tests. start can first restore a bundled
 * backup asset, so the app opens on the home page with a family already present. The settings and
 * database are reached through WidgetEntryPoint from the app's Hilt graph. The wait and click
 * helpers poll the Compose semantics tree, and clickForMessage takes manual control of the test
 * clock so short-lived messages can be caught. start must be called before restart, because
 * scenario is set there.
 */
package io.github.ixveren.jiarenxia.ui.mine

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.widget.WidgetEntryPoint
import kotlinx.coroutines.runBlocking

/**
 * 从 MainActivity 跑真实应用（真实的 Hilt 组件、数据库与设置）：先导入内置的演示家庭（有本人，启动即进主页），
 * 再启动；点页面、读库。测试类用高屏（@Config qualifiers），页面不用滚动。
 */
class AppRun(private val compose: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each access resolves the settings from the application's Hilt graph again.
     */
    val settings get() = WidgetEntryPoint.of(app).settings()
    val db get() = WidgetEntryPoint.of(app).database()
    /**
     * Set by start. Calling restart or reading scenario before start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Passing null skips the restore. The default asset and its password both come from
     * QuickSnapshotViewModel.
     */
    fun start(asset: String? = QuickSnapshotViewModel.DEMO_ASSET): AppRun {
        if (asset != null) runBlocking {
            val backup = BackupManager(app, db, settings)
            // inspect reads the asset stream with the password into a plan, and use closes the
            // stream afterwards. getOrThrow turns a failed inspect or restore into an exception
            // that fails the test.
            val plan = app.assets.open(asset).use {
                backup.inspect(it, QuickSnapshotViewModel.DEMO_PASSWORD.toCharArray()).getOrThrow()
            }
            backup.restore(plan).getOrThrow()
        }
        // Launched only after the restore finishes, so the first screen already sees the restored
        // data.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        return this
    }

    fun restart() {
        // The old activity is closed before a new one launches, so the new one starts fresh
        // against whatever settings are stored by then.
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Matches substrings by default. exact = true requires the whole text, which click uses so a
     * longer label containing the same words does not count.
     */
    fun waitText(text: String, exact: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = !exact).fetchSemanticsNodes().isNotEmpty()
    }

    /** 点击的写入在主线程排队：每次读值前先让主线程跑空。 */
    fun <T> waitValue(expected: T, read: suspend () -> T) =
        compose.waitUntil(10_000) { compose.waitForIdle(); runBlocking { read() } == expected }

    fun click(text: String) {
        // The exact wait is followed by onNodeWithText, which also requires exactly one full-text
        // match.
        waitText(text, exact = true)
        compose.onNodeWithText(text).performClick()
    }

    /** 点 [button] 后等提示条 [message]：提示条到时自己消失，所以停住测试时钟、逐帧推进着等。 */
    fun clickForMessage(button: String, message: String) {
        waitText(button, exact = true)
        compose.mainClock.autoAdvance = false
        // The finally block turns automatic clock advance back on even if the wait times out, so
        // later steps run with a normal clock.
        try {
            compose.onNodeWithText(button).performClick()
            compose.waitUntil(10_000) {
                // Each poll advances one frame, so the message can appear without enough virtual
                // time passing for it to dismiss itself.
                compose.mainClock.advanceTimeByFrame()
                compose.onAllNodesWithText(message, substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        } finally {
            compose.mainClock.autoAdvance = true
        }
    }

    /** 主页底栏「我的」→ 某个入口。 */
    fun openMine(entry: String) {
        waitText("家事")
        // Adding hasClickAction picks the clickable bottom-bar item rather than any other node
        // showing the same text.
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        click(entry)
    }

    /** 主页底栏「家事」→ 某个设置入口。 */
    fun openReminderTab(entry: String) {
        waitText("家事")
        // Same matching as openMine, for the "家事" bar item, followed by an exact click on the
        // entry.
        compose.onNode(hasText("家事") and hasClickAction()).performClick()
        click(entry)
    }
}
