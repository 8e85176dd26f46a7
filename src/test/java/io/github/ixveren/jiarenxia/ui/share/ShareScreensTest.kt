/*
 * Tests both directions of sharing family members as a password-protected file. The first test
 * drives the share screens from the family page, catches the chooser intent that Robolectric
 * records, and opens the shared file with BackupManager to check which people it holds. The second
 * test exports a branch with BackupManager, clears the app's data, and opens the file through a
 * VIEW intent with a FileProvider uri. It then drives the import screens and checks the database
 * afterwards. Both tests rely on files under cacheDir/share and on the authority held in
 * AUTHORITY.
 */
package io.github.ixveren.jiarenxia.ui.share

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickAwaitingLastingSnack
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * This must equal the authority in the shared file uris. One test compares against it, and the
     * other builds a uri with it.
     */
    private val AUTHORITY = "io.github.ixveren.jiarenxia.fileprovider"
    private val app get() = AppHarness.app
    /**
     * Builds a new BackupManager on each call, over the app database and the settings repository.
     */
    private fun backup() = AppHarness.component.let { BackupManager(app, it.database(), it.settingsRepository()) }

    /** FileProvider 把各 authority 的根目录存在静态缓存里，而每个 Robolectric 测试的数据目录都不同：用完清掉。 */
    @After
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** J42：家庭页「共享」→ 分享家人文件，去掉一人、设密码，系统分享拿到的文件只带勾选的人。 */
    @Test
    fun sharesPickedPeopleAsPasswordFileThroughShareIntent() {
        val self = AppHarness.seedSelf("王小明")
        AppHarness.seedRelative(self, RelationRole.FATHER, "王建国")
        AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        AppHarness.launch().use { scenario ->
            compose.clickText("共享")
            compose.clickText("分享家人文件")
            compose.awaitText("张梅", substring = true)
            // Tapping 张梅 unticks her, so the shared file should hold only the other two people.
            compose.onNodeWithText("张梅", substring = true).performClick()
            compose.clickText("下一步")
            compose.onNodeWithText("密码").performTextInput("pw123")
            compose.clickText("生成并分享")
            // Keeps the first intent found. nextStartedActivity consumes what it returns, so later
            // polls could return null.
            var chooser: Intent? = null
            // The file is generated before the chooser starts, so the test polls the activity for
            // up to 10 s.
            compose.waitUntil(10_000) {
                scenario.onActivity { chooser = chooser ?: shadowOf(it).nextStartedActivity }
                chooser != null
            }
            assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
            @Suppress("DEPRECATION")
            val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // 经 FileProvider 交出的 cache/share/ 文件（这里的 JVM 不让 ContentResolver 开文件描述符，直接读文件）。
            assertEquals(AUTHORITY, uri.authority)
            // The file name is taken from the uri's last path segment, under cacheDir/share.
            val file = File(app.cacheDir, "share/${uri.lastPathSegment}")
            // inspect reads the file with the password, and getOrThrow fails the test if it
            // cannot.
            val plan = runBlocking { file.inputStream().use { backup().inspect(it, "pw123".toCharArray()).getOrThrow() } }
            assertEquals("share", plan.purpose)
            // The comparison is between sets of names, and 张梅 must be missing.
            assertEquals(setOf("王小明", "王建国"), plan.persons.map { it.name }.toSet())
        }
    }

    /** J43：一份家人的一支做成共享文件，清空数据后经 VIEW 打开（Uri 带编码字符），输错密码时提示停留，输对密码、选「我」、导入后只有这支家人。 */
    @Test
    fun sharedBranchOpenedByViewIntentInClearedAppImportsThosePeople() {
        val c = AppHarness.component
        val self = AppHarness.seedSelf("王小明")
        val dad = AppHarness.seedRelative(self, RelationRole.FATHER, "王建国")
        // The aunt is linked through the father, so she belongs to the exported branch.
        val aunt = AppHarness.seedRelative(dad, RelationRole.YOUNGER_SISTER, "王秀英")
        AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        // 文档 Uri 里有编码过的字符（: 记作 %3A），导入页要拿到原样的 Uri。
        val file = File(app.cacheDir, "share/msf:1000000033.jrxb").apply { parentFile!!.mkdirs() }
        runBlocking {
            // Exports self, the father and the aunt, with self also passed as its own argument.
            // The mother is not in the set, so she stays out of the file.
            file.outputStream().use { backup().exportShare(it, "pw123".toCharArray(), self, setOf(self, dad, aunt)) }
            // Clearing the data means the import later starts from an empty database.
            c.familyRepository().clearAllData()
        }
        val uri = FileProvider.getUriForFile(app, AUTHORITY, file)
        // The uri string also serves as the failure message.
        assertTrue(uri.toString(), uri.toString().endsWith("msf%3A1000000033.jrxb"))
        // Opening this uri through the content resolver now yields the file. The supplier opens a
        // new stream for each request.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // The explicit class sends the VIEW intent to MainActivity. The read-grant flag is set as
        // it would be for a uri handed over by another app.
        val view = Intent(Intent.ACTION_VIEW).setClass(app, MainActivity::class.java)
            .setDataAndType(uri, "application/octet-stream").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        ActivityScenario.launch<MainActivity>(view).use {
            compose.awaitText("输入分享者设的密码", timeoutMs = 30_000)
            // A wrong password is entered first. The test expects the error message to stay and
            // the screen to remain on the password step.
            compose.onNodeWithText("密码").performTextInput("pw12")
            compose.clickAwaitingLastingSnack("打开", "密码不对或文件已损坏")
            // The field keeps the wrong entry, so appending "3" turns "pw12" into the correct
            // "pw123".
            compose.onNodeWithText("密码").performTextInput("3")
            compose.clickText("打开")
            compose.awaitText("王秀英", substring = true)
            compose.onNodeWithText("王秀英", substring = true).performClick()
            compose.clickText("导入")
            compose.clickText("确认导入")
            compose.clickText("去看看")
            // After the import, the aunt is shown as self.
            compose.awaitText("我 · 王秀英")
        }
        val persons = runBlocking { c.database().personDao().getAll() }
        // The mother was never exported, so only three names come back.
        assertEquals(setOf("王小明", "王建国", "王秀英"), persons.map { it.name }.toSet())
        // single() fails unless exactly one person is marked as self, and that person must be the
        // aunt.
        assertEquals("王秀英", persons.single { it.isSelf }.name)
    }
}
