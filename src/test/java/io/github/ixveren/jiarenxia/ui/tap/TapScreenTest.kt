/*
 * Runs the spouse tap merge between the app under test and a second TapViewModel, which acts as
 * the other phone over its own in-memory database. The local app is driven through the UI as the
 * side being read. The peer ViewModel is driven by direct calls as the reader, and awaitPeer runs
 * the main looper until the peer reaches each stage. The UI and the peer confirm in turn, and the
 * test ends on the animation screen. Finally it checks that the local database holds both
 * families.
 */
package io.github.ixveren.jiarenxia.ui.tap

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.data.tap.RoomSpousePairingStore
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
import io.github.ixveren.jiarenxia.nfc.PeerSessionLink
import io.github.ixveren.jiarenxia.nfc.TapHostService
import io.github.ixveren.jiarenxia.nfc.TapSession
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class TapScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** 对方手机：自己的库与卡会话，只作读取方；经 stubs/ 的 PeerSessionLink 读本机 TapHostService 的会话。 */
    private val peerDb: AppDatabase = Room.inMemoryDatabaseBuilder(AppHarness.app, AppDatabase::class.java).build()
    /**
     * Being lazy, the peer is built on first use, after the local activity has started. Its
     * settings file has its own name, so it does not share a DataStore file with the app.
     */
    private val peer: TapViewModel by lazy {
        val app = AppHarness.app
        val settings = SettingsRepositoryImpl(PreferenceDataStoreFactory.create(produceFile = { File(app.filesDir, "peer.preferences_pb") }))
        val backup = BackupManager(app, peerDb, settings)
        val store = RoomSpousePairingStore(peerDb)
        val lunar = TableLunarCalendar(IcuLunarCalendar())
        val engine = KinshipEngine()
        TapViewModel_Factory.newInstance(
            backup,
            ObserveFamilyOverview(FamilyRepositoryImpl(peerDb, AvatarStorageImpl(app), UuidIdGenerator(), SystemTimeSource(), lunar), engine),
            TapSession(), engine, lunar, settings, store, TapPayloadFactory(backup, store, peerDb), peerDb,
            SavedStateHandle(mapOf("kind" to 0)),
        )
    }

    /** 对方手机的协程跑在主线程上：边推主线程边等它到 [stage]。 */
    private fun awaitPeer(stage: Stage) {
        // Gives the peer a 20 s deadline to reach the requested stage.
        val end = System.currentTimeMillis() + 20_000
        while (peer.ui.value.stage != stage) {
            // The peer's main-thread coroutines only advance when the main looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            // On timeout, check throws an IllegalStateException naming the stage reached and any
            // error.
            check(System.currentTimeMillis() < end) { "peer not at $stage: ${peer.ui.value.stage} ${peer.ui.value.error}" }
            // Sleeps 10 ms between polls so that work on other threads can finish.
            Thread.sleep(10)
        }
    }

    /** J44：家庭页「共享」→ 夫妻碰一碰，本机作被读方，对方读过来，双方确认后两家合并并进入撞心画面。 */
    @Test
    fun tapThroughStandInMergesBothFamiliesAndEndsOnHeartShow() {
        // NFC has to look present and enabled at three levels: the package manager feature, the
        // adapter hardware flag and the adapter's enabled state.
        shadowOf(AppHarness.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(AppHarness.app)).setEnabled(true)
        val self = AppHarness.seedSelf("张伟")
        AppHarness.seedRelative(self, RelationRole.FATHER, "张建国")
        runBlocking {
            // The peer's family is a self and a mother, joined by a PARENT edge from the mother to
            // the self.
            peerDb.personDao().insert(PersonEntity("b-self", "李娜", Gender.FEMALE, null, null, LivingStatus.ALIVE, true, null, 1L, 1L))
            peerDb.personDao().insert(PersonEntity("b-mum", "王芳", Gender.FEMALE, null, null, LivingStatus.ALIVE, false, null, 1L, 1L))
            peerDb.relationshipDao().insert(RelationshipEntity("r-mum", "b-mum", "b-self", RelationshipType.PARENT, null, 1L, 1L))
        }
        AppHarness.launch().use {
            compose.clickText("共享")
            compose.clickText("夫妻碰一碰")
            compose.clickText("这台被读（被读方）")
            compose.awaitText("等对方手机贴过来")
            // The peer first reports NFC as usable, then takes the reader role while the local
            // screen waits to be read.
            peer.onNfcState(available = true, enabled = true)
            peer.chooseRole(reader = true)
            awaitPeer(Stage.WAITING)

            // The peer reads through the session of a TapHostService built and created here. The
            // local screen then shows the merge question naming the peer's self.
            val card = Robolectric.buildService(TapHostService::class.java).create().get().session
            peer.onTagLink(PeerSessionLink(card))
            compose.awaitText("和 李娜 合并两家的家人？")
            // Both sides must be in the confirming stage before either one confirms.
            awaitPeer(Stage.CONFIRMING)
            // The local UI and the peer each confirm, and only then does the peer reach SHOW.
            compose.clickText("确定")
            peer.confirm()
            awaitPeer(Stage.SHOW)
            // 撞心画面逐帧重画，测试时钟改为手动推进。
            compose.mainClock.autoAdvance = false
            compose.waitUntil(10_000) {
                compose.mainClock.advanceTimeByFrame()
                // A substring match is used, since the animation's description holds more than the
                // two names.
                compose.onAllNodesWithContentDescription("张伟 与 李娜", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
        // This is read after the scenario has closed. The local database must now hold its own two
        // people plus the peer's two.
        val names = runBlocking { AppHarness.component.database().personDao().getAll().map { it.name }.toSet() }
        assertTrue(names.containsAll(setOf("张伟", "张建国", "李娜", "王芳")))
        peerDb.close()
    }
}
