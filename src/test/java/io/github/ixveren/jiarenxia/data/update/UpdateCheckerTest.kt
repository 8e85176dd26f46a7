/*
 * Tests UpdateChecker and UpdateDownloader against a local HTTP server that runs as a separate
 * Java process from stubs/UpdateServer.java and serves a test APK with a given version code.
 * serve() starts such a process, reads the manifest URL from the first line of its stdout and
 * points UpdateChecker at that URL through a system property. tearDown then destroys every process
 * started and puts the property back as it was. Settings live in a DataStore file inside the
 * temporary folder, so recorded codes and check times start empty in each test.
 */
package io.github.ixveren.jiarenxia.data.update

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 更新检查与下载，对着本机的替身服务器 stubs/UpdateServer.java（只在 127.0.0.1 上）。 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckerTest {

    @get:Rule val tmp = TemporaryFolder()

    private val servers = mutableListOf<Process>()
    /**
     * Lazy because the TemporaryFolder exists only after the rule has run; the APK gets a fixed
     * byte pattern so its length and SHA-256 are the same on every run.
     */
    private val apk by lazy { tmp.newFile("jiarenxia-test.apk").apply { writeBytes(ByteArray(200_000) { (it * 31).toByte() }) } }
    /**
     * Lazy for the same reason: it needs tmp.root, which is available only once the rule has
     * created the folder.
     */
    private val settings by lazy {
        SettingsRepositoryImpl(PreferenceDataStoreFactory.create { File(tmp.root, "settings.preferences_pb") })
    }

    /** 起替身服务器（端口 0 = 随便一个空闲端口），并让检查器指向它。 */
    private fun serve(versionCode: Int) {
        // Uses the java launcher of the JVM that runs the tests, which can run a single .java
        // source file directly; the relative stubs path resolves against the test process's
        // working directory.
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The arguments are the port (0), the APK path, the version code and a version name built
        // as "1.<code>", which is why the tests expect "1.64".
        val p = ProcessBuilder(java, "stubs/UpdateServer.java", "0", apk.path, "$versionCode", "1.$versionCode")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // The process is recorded before its output is read, so tearDown destroys it even if
        // readLine then fails.
        servers += p
        // Blocks until the server prints its URL; null means the process exited without printing,
        // and the test fails at this point.
        val url = p.inputStream.bufferedReader().readLine() ?: error("update server did not start")
        System.setProperty(UpdateChecker.MANIFEST_URL_PROPERTY, url)
    }

    /**
     * Read when the instance is created, before any serve call overwrites the property, so
     * tearDown can restore the build's own value.
     */
    private val buildManifest = System.getProperty(UpdateChecker.MANIFEST_URL_PROPERTY)

    @After
    fun tearDown() {
        servers.forEach { it.destroy() }
        if (buildManifest != null) System.setProperty(UpdateChecker.MANIFEST_URL_PROPERTY, buildManifest)
        else System.clearProperty(UpdateChecker.MANIFEST_URL_PROPERTY)
    }

    @Test
    fun checkNowComparesWithOwnVersionCodeAndRecordsIt() = runBlocking<Unit> {
        // Version 64 must count as newer and 63 (below) as not newer, so these two codes bracket
        // the app's own version code and must change with it.
        serve(64)
        val r = UpdateChecker(settings).checkNow()
        assertTrue(r is CheckResult.Update)
        val release = (r as CheckResult.Update).release
        assertEquals("1.64", release.versionName)
        assertEquals(apk.length(), release.sizeBytes)
        assertTrue(release.url.startsWith("http://127.0.0.1:"))
        assertEquals(64, settings.updateKnownCode.first())
        assertEquals("1.64", settings.updateKnownName.first())

        serve(63)
        assertEquals(CheckResult.UpToDate, UpdateChecker(settings).checkNow())
    }

    @Test
    fun silentCheckSkipsSkippedCodeAndRunsOncePerInterval() = runBlocking<Unit> {
        serve(64)
        // The server's code is marked as skipped, so the silent check below still records the code
        // as known but emits no prompt.
        settings.setUpdateSkippedCode(64)
        val checker = UpdateChecker(settings)
        checker.autoCheckIfDue()
        assertTrue(checker.updatePrompt.replayCache.isEmpty())
        assertEquals(64, settings.updateKnownCode.first())

        // 刚查过：间隔未到，不再查
        settings.setUpdateSkippedCode(0)
        checker.autoCheckIfDue()
        assertTrue(checker.updatePrompt.replayCache.isEmpty())

        // Moves the last check back by at least one full interval, so the next autoCheckIfDue
        // counts as due and, with no code skipped now, emits one prompt.
        settings.setUpdateLastCheckAt(System.currentTimeMillis() - UpdateChecker.CHECK_INTERVAL_MS)
        checker.autoCheckIfDue()
        assertEquals(64, checker.updatePrompt.replayCache.single().versionCode)
        // clearUpdatePrompt empties the replay cache, so a consumed prompt is not replayed to
        // later collectors.
        checker.clearUpdatePrompt()
        assertTrue(checker.updatePrompt.replayCache.isEmpty())

        // 开关关着：不查
        settings.setUpdateCheckEnabled(false)
        // The last-check time is reset to 0 while checks are switched off; because it is still 0
        // afterwards, no check ran.
        settings.setUpdateLastCheckAt(0)
        checker.autoCheckIfDue()
        assertEquals(0L, settings.updateLastCheckAt.first())
    }

    @Test
    fun downloadVerifiesSha256AndGivesInstallIntent() = runBlocking<Unit> {
        serve(64)
        val release = (UpdateChecker(settings).checkNow() as CheckResult.Update).release
        val downloader = UpdateDownloader(ApplicationProvider.getApplicationContext())
        val seen = mutableListOf<UpdateDownloader.Progress>()
        // Every progress report is collected; the last one must show the full byte count twice and
        // 100 percent.
        val file = downloader.download(release) { seen += it }
        assertTrue(file.readBytes().contentEquals(apk.readBytes()))
        assertEquals(UpdateDownloader.Progress(apk.length(), apk.length(), 100), seen.last())
        // The install intent points at a FileProvider content URI under the "update" path, not at
        // the raw file path.
        assertEquals(
            "content://io.github.ixveren.jiarenxia.fileprovider/update/${file.name}",
            downloader.installIntent(file).data.toString(),
        )

        // The digest of a single byte, written as lowercase two-digit hex, cannot match the APK,
        // so the download must be refused.
        val bad = release.copy(sha256 = MessageDigest.getInstance("SHA-256").digest(byteArrayOf(1)).joinToString("") { "%02x".format(it) })
        // The earlier download is deleted first, so the exists check below passes only if the
        // refused download leaves nothing at that path.
        file.delete()
        try {
            downloader.download(bad) {}
            fail("a wrong sha256 must be refused")
        } catch (e: IOException) {
            assertFalse(file.exists())
        }
    }

    @Test
    fun checkNowFailsWithReasonWhenServerIsDown() = runBlocking<Unit> {
        // Binds a free port and closes it at once, so nothing is listening there and the
        // connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(UpdateChecker.MANIFEST_URL_PROPERTY, "http://127.0.0.1:$port/latest.json")
        val r = UpdateChecker(settings).checkNow()
        assertTrue(r is CheckResult.Failed && r.reason.isNotBlank())
        // A failed check does not record a check time, so a later automatic check is not held back
        // by the interval.
        assertEquals(0L, settings.updateLastCheckAt.first())
    }
}
