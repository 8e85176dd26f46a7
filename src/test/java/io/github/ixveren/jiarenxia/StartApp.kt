/*
 * Launches MainActivity under Robolectric, waits until the Compose tree shows any text, prints
 * every text node and writes a PNG of the window. JVM system properties named after MainActivity's
 * extra keys are copied into the intent as string extras. A sharedText property turns the intent
 * into a plain-text ACTION_SEND. The screenshot is drawn from the decor view, in native graphics
 * mode, at the screen size set by the qualifiers.
 */
package io.github.ixveren.jiarenxia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * 启动命令（README）：在 Robolectric 里启动 JiaRenXiaApp 与 MainActivity，等起始路由落定，
 * 打印屏上文字并把截图存到 target/start-screen.png。不在常规测试里跑（名字不匹配 surefire 的默认规则）：
 *
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-DopenTab=reminder] [-DpersonId=…] [-DtaskId=…] [-DsharedText=…]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    /**
     * The rule is empty because ActivityScenario launches the activity; the rule only finds that
     * activity's Compose hierarchy.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<JiaRenXiaApp>()
        val intent = Intent(app, MainActivity::class.java)
        // Only properties that are actually set become extras; with none set, the intent opens the
        // default start screen.
        listOf(MainActivity.EXTRA_PERSON_ID, MainActivity.EXTRA_TASK_ID, MainActivity.EXTRA_TAB).forEach { key ->
            System.getProperty(key)?.let { intent.putExtra(key, it) }
        }
        System.getProperty("sharedText")?.let {
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, it)
        }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            val anyText = SemanticsMatcher("has text") { it.config.getOrNull(SemanticsProperties.Text) != null }
            // 起始路由落定：闪屏放开、屏上出现文字。
            compose.waitUntil(20_000) { compose.onAllNodes(anyText, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            // Once text appears, the clock is advanced one second and the test waits for idle, so
            // follow-up recompositions settle before the text is read.
            compose.mainClock.advanceTimeBy(1_000)
            compose.waitForIdle()
            println("=== 家人侠 · 屏上文字 ===")
            compose.onAllNodes(anyText, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
            }
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                // The bitmap takes the decor view's laid-out width and height, and drawing happens
                // inside onActivity, on the activity's thread.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                // The relative path resolves against the working directory of the test run, and
                // the parent directories are created if they are missing.
                val out = File("target/start-screen.png").absoluteFile
                out.parentFile?.mkdirs()
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("截图：$out")
            }
        }
    }
}
