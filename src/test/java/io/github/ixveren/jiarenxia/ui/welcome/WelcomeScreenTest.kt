/*
 * Walks the restore-from-backup path that starts on the welcome page. It seeds a self and a
 * mother, exports a password-protected backup into memory, and then wipes all data so the app
 * opens on the welcome page. The backup bytes are served through a content URI registered with
 * Robolectric's content resolver. The test steps through the welcome prompts and answers the
 * document picker with that URI. It then enters the password, confirms the restore and waits for
 * both people on the home screen.
 */
package io.github.ixveren.jiarenxia.ui.welcome

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J5：欢迎页选备份文件、输密码、确认恢复后进主页，家人都回来了。 */
    @Test
    fun restoresBackupFromWelcomePage() {
        val c = AppHarness.component
        val self = AppHarness.seedSelf("李华")
        AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        val bytes = ByteArrayOutputStream()
        runBlocking {
            // The export must run before clearAllData so the backup holds the two seeded people.
            BackupManager(AppHarness.app, c.database(), c.settingsRepository()).export(bytes, "pw123456".toCharArray())
            c.familyRepository().clearAllData()
        }
        val uri = Uri.parse("content://test/family.jrxb")
        // When the app opens this URI, the shadow content resolver hands back the exported bytes.
        shadowOf(AppHarness.app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes.toByteArray()))

        AppHarness.launch().use { scenario ->
            compose.clickText("开始")
            compose.clickText("知道了")
            compose.clickText("从备份恢复")
            // Lets the click finish so the picker request has been started before the activity is
            // inspected.
            compose.waitForIdle()
            scenario.onActivity { a ->
                val shadow = shadowOf(a)
                val picked = shadow.nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, picked.intent.action)
                // Answers the picker with RESULT_OK and the registered URI, as if the user had
                // chosen the file.
                shadow.receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
            compose.awaitText("输入备份密码")
            // This must be the same password the backup was exported with.
            compose.onNodeWithText("密码").performTextInput("pw123456")
            compose.clickText("解密")
            compose.awaitText("恢复这份备份？")
            compose.clickText("恢复")
            compose.awaitText("我 · 李华")
            // Matched as a substring because the mother's name appears inside a longer line of
            // text.
            compose.awaitText("张梅", substring = true)
        }
    }
}
