/*
 * Checks the appearance, module, about and privacy pages from the app's start, reading stored
 * choices back from the settings flows. The update test starts a separate Java process that serves
 * an update manifest and points UpdateChecker at it through a system property. The @After step
 * stops that process and puts the property back to the value it had when the test instance was
 * built.
 */
package io.github.ixveren.jiarenxia.ui.mine

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.ixveren.jiarenxia.data.settings.ThemeMode
import io.github.ixveren.jiarenxia.data.settings.WidgetThemeMode
import io.github.ixveren.jiarenxia.data.update.UpdateChecker
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 外观、功能模块、关于与隐私（SETTINGS_APPEARANCE / MODULES / ABOUT、PRIVACY），从 MainActivity 起。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class SettingsScreensTest {

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val run = AppRun(compose)
    private var server: Process? = null
    /** 测试运行给的地址（127.0.0.1 上关着的端口）；测完放回，不让后面的测试落到真实地址。 */
    private val runAddress = System.getProperty(UpdateChecker.MANIFEST_URL_PROPERTY)

    @After
    fun stopServer() {
        server?.destroy()
        if (runAddress != null) System.setProperty(UpdateChecker.MANIFEST_URL_PROPERTY, runAddress)
        else System.clearProperty(UpdateChecker.MANIFEST_URL_PROPERTY)
    }

    @Test
    fun appearanceChoicesAreStoredAndTheFontScaleApplies() = runBlocking<Unit> {
        run.start().openMine("外观")
        run.click("深色")
        run.click("小组件深色")
        run.click("1.3×")
        // Waits for the stored factor first; the two theme modes set by the earlier taps are then
        // read directly.
        run.waitValue(1.3f) { run.settings.fontScaleFactor.first() }
        assertEquals(ThemeMode.DARK, run.settings.themeMode.first())
        assertEquals(WidgetThemeMode.DARK, run.settings.widgetThemeMode.first())
        compose.waitUntil(10_000) {
            // The scale is read from the density of the rendered sample text, so this passes only
            // once the stored factor has reached composition.
            compose.onNodeWithText("示例文字：家人侠").fetchSemanticsNode().layoutInfo.density.fontScale == 1.3f
        }
    }

    @Test
    fun weddingWordsAreSavedJoined() {
        run.start().openMine("功能模块")
        run.click("永结同心")
        run.click("保存贺词")
        run.waitValue("永结|同心") { run.settings.weddingWords.first() }
    }

    @Test
    fun checkNowAgainstTheStandInShowsTheFoundDialogAndDownloads() {
        val apk = tmp.newFile("new.apk").apply { writeBytes(ByteArray(50_000) { it.toByte() }) }
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Runs the server script with the same JDK that runs the tests. Its arguments include the
        // APK path and the version code and name that the dialog text and the updateKnownCode
        // check below expect.
        server = ProcessBuilder(java, "stubs/UpdateServer.java", "0", apk.path, "64", "1.64")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // The process's first line of output is taken as the manifest address. readLine blocks
        // until it is printed, so the property is set before the app starts.
        System.setProperty(UpdateChecker.MANIFEST_URL_PROPERTY, server!!.inputStream.bufferedReader().readLine())

        run.start().openMine("关于")
        run.click("检查更新")
        run.waitText("发现新版本 1.64")
        run.click("下载并安装")
        run.waitText("新版本已下载")
        run.click("稍后安装")
        // Choosing to install later still stores the offered version code, 64.
        run.waitValue(64) { run.settings.updateKnownCode.first() }
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheIntroAndThePrivacyText() {
        run.start().openMine("关于")
        run.waitText("版本 1.0")
        run.click("使用引导")
        run.click("知道了")
        run.click("隐私说明")
        run.waitText("只存在这台手机上")
    }
}
