/*
 * Tests the family-graph screen in Robolectric's native graphics mode, where drawing uses real
 * native graphics, so the exported image contains actual encoded bytes. The first test checks that
 * both seeded names are drawn and that turning off edge labels is stored in settings. The second
 * test triggers image sharing and checks for a PNG file in the cache's share directory and a
 * chooser intent.
 */
package io.github.ixveren.jiarenxia.ui.graph

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.performClick
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GraphScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J21：家谱图画出本人与家人；关掉连线上的关系字后存为设置。 */
    @Test
    fun graphShowsMembersAndStoresEdgeLabelSwitch() {
        val self = AppHarness.seedSelf("王小明")
        AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        AppHarness.launch().use {
            compose.clickText("家谱图")
            compose.awaitText("张梅")
            compose.awaitText("王小明")
            // assertIsOn first confirms that edge labels are on by default, then the click turns
            // them off.
            compose.onNodeWithTag("edge_labels").assertIsOn().performClick()
            // Waits for the switch to report off before the scenario closes, so the write has been
            // triggered by the time settings are read.
            compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasTestTag("edge_labels") and androidx.compose.ui.test.isOff()).fetchSemanticsNodes().isNotEmpty() }
        }
        // Read after the scenario closes, which shows the choice was stored and not just held in
        // UI state.
        assertFalse(runBlocking { AppHarness.component.settingsRepository().edgeLabelsEnabled.first() })
    }

    /** J22：分享图片：写出 PNG 到缓存 share/ 并弹出分享。 */
    @Test
    fun exportWritesPngAndShares() {
        val self = AppHarness.seedSelf("王小明")
        AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        // The directory the export is expected to write into, checked both while the app runs and
        // afterwards.
        val dir = File(AppHarness.app.cacheDir, "share")
        AppHarness.launch().use {
            compose.clickText("家谱图")
            compose.awaitText("张梅")
            compose.clickText("分享图片")
            // The longer 20 s timeout covers rendering and encoding the image.
            compose.waitUntil(20_000) { dir.listFiles().orEmpty().any { it.name.endsWith(".png") } }
            // The chooser is captured by the shadow application; peek waits without consuming it,
            // so the next line can still read it.
            compose.waitUntil(10_000) { shadowOf(AppHarness.app).peekNextStartedActivity() != null }
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(AppHarness.app).nextStartedActivity.action)
        }
        // single requires exactly one PNG in the directory.
        val png = dir.listFiles()!!.single { it.name.endsWith(".png") }
        // The first four bytes must match the start of the standard PNG signature. copyOf pads
        // with zeros, so a shorter file fails here instead of throwing.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.readBytes().copyOf(4))
        // Requiring at least 100 bytes rules out a file that has a header but almost no image
        // data.
        assertFalse(png.length() < 100)
    }
}
