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
 * 从 MainActivity 跑真实应用（真实的 Hilt 组件、数据库与设置）：先导入内置演示家庭（有本人，启动即进主页），
 * 再启动；点页面、读库。
 */
class AppRun(private val compose: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val settings get() = WidgetEntryPoint.of(app).settings()
    val db get() = WidgetEntryPoint.of(app).database()
    lateinit var scenario: ActivityScenario<MainActivity>

    fun start(demo: Boolean = true): AppRun {
        if (demo) runBlocking {
            val backup = BackupManager(app, db, settings)
            val plan = app.assets.open(QuickSnapshotViewModel.DEMO_ASSET).use {
                backup.inspect(it, QuickSnapshotViewModel.DEMO_PASSWORD.toCharArray()).getOrThrow()
            }
            backup.restore(plan).getOrThrow()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        return this
    }

    fun restart() {
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun <T> waitValue(expected: T, read: suspend () -> T) = compose.waitUntil(10_000) { runBlocking { read() } == expected }

    fun click(text: String) {
        waitText(text)
        compose.onNodeWithText(text).performClick()
    }

    /** 主页底栏「我的」→ 某个入口。 */
    fun openMine(entry: String) {
        waitText("家事")
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        click(entry)
    }

    /** 主页底栏「家事」→ 某个设置入口。 */
    fun openReminderTab(entry: String) {
        waitText("家事")
        compose.onNode(hasText("家事") and hasClickAction()).performClick()
        click(entry)
    }
}
