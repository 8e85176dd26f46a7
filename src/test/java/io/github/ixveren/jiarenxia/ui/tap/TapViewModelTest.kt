/*
 * Runs the tap merge between two TapViewModels with no UI. Each ViewModel sits on a Phone with its
 * own in-memory database, settings file, pairing store and card session. The husband's phone reads
 * and the wife's is read, linked by a PeerSessionLink over the wife's session. awaitUntil runs the
 * main looper until both sides reach the wanted stages. The tests cover a full first merge, one
 * side declining, and a merge where the husband has already recorded the wife and her mother.
 */
package io.github.ixveren.jiarenxia.ui.tap

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus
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
import io.github.ixveren.jiarenxia.nfc.TapSession
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Confirm
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * 两台手机、两个家庭（各一个内存库）经 stubs/ 的 [PeerSessionLink] 碰一碰：
 * 张伟（读方）与李娜（卡方）首贴合并；以及一方不同意时另一方停在带对方说明的待贴阶段。
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TapViewModelTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** 一台手机：自己的库、设置、配对表与卡会话，按 TapViewModel_Factory.newInstance 装出 ViewModel。 */
    private inner class Phone(tag: String) {
        // Each Phone gets its own database, so the two families start out apart.
        val db: AppDatabase = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        val store = RoomSpousePairingStore(db)
        // This is the session on the side being read. The husband's ViewModel reaches the wife's
        // session through a PeerSessionLink.
        val session = TapSession()
        // The tag keeps the settings files apart, giving "tap-a.preferences_pb" for the husband
        // and "tap-b.preferences_pb" for the wife.
        private val settings = SettingsRepositoryImpl(
            PreferenceDataStoreFactory.create(produceFile = { File(app.filesDir, "tap-$tag.preferences_pb") }),
        )
        private val backup = BackupManager(app, db, settings)
        private val lunar = TableLunarCalendar(IcuLunarCalendar())
        private val engine = KinshipEngine()
        // Being lazy, the ViewModel is built on first access, after seed has written the family.
        val vm: TapViewModel by lazy {
            TapViewModel_Factory.newInstance(
                backup,
                ObserveFamilyOverview(FamilyRepositoryImpl(db, AvatarStorageImpl(app), UuidIdGenerator(), SystemTimeSource(), lunar), engine),
                session, engine, lunar, settings, store, TapPayloadFactory(backup, store, db), db,
                SavedStateHandle(mapOf("kind" to 0)),
            )
        }

        // The first pair is taken as self, and each later person gets an edge from them to self
        // with the id "r-" plus their id. For example, a-dad with PARENT becomes
        // RelationshipEntity("r-a-dad", "a-dad", "a-self", PARENT). Self is paired with null, so
        // it gets no edge.
        fun seed(vararg people: Pair<PersonEntity, RelationshipType?>) = runBlocking {
            val self = people.first().first
            people.forEach { (p, rel) ->
                db.personDao().insert(p)
                if (rel != null) db.relationshipDao().insert(RelationshipEntity("r-${p.id}", p.id, self.id, rel, null, 1L, 1L))
            }
        }

        // Reads the names from this phone's database only.
        fun names(): Set<String> = runBlocking { db.personDao().getAll().map { it.name }.toSet() }
    }

    /**
     * The timestamps are fixed at 1, and the other optional fields are null.
     */
    private fun person(id: String, name: String, gender: Gender, self: Boolean = false) =
        PersonEntity(id, name, gender, null, null, LivingStatus.ALIVE, self, null, 1L, 1L)

    /**
     * Field initialisers run for each test instance, so every test starts from these two families.
     */
    private val husband = Phone("a").apply {
        seed(person("a-self", "张伟", Gender.MALE, self = true) to null, person("a-dad", "张建国", Gender.MALE) to RelationshipType.PARENT)
    }
    private val wife = Phone("b").apply {
        seed(person("b-self", "李娜", Gender.FEMALE, self = true) to null, person("b-mum", "王芳", Gender.FEMALE) to RelationshipType.PARENT)
    }

    /**
     * Closes both databases after each test.
     */
    @After
    fun close() { husband.db.close(); wife.db.close() }

    private fun awaitUntil(what: String, cond: () -> Boolean) {
        // Waits up to 20 s for the condition to become true.
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            // Idles the main looper so that both ViewModels' main-thread coroutines can move on.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) {
                // The failure message shows each side's stage and error.
                fail("$what: husband=${husband.vm.ui.value.stage}/${husband.vm.ui.value.error} wife=${wife.vm.ui.value.stage}/${wife.vm.ui.value.error}")
            }
            Thread.sleep(10)
        }
    }

    /** 两边都选好角色（丈夫读、妻子作卡）并贴上，直到双方都停在确认卡。 */
    private fun tapUntilConfirming() {
        // Each side reports NFC as usable before choosing its role.
        husband.vm.onNfcState(available = true, enabled = true); husband.vm.chooseRole(reader = true)
        wife.vm.onNfcState(available = true, enabled = true); wife.vm.chooseRole(reader = false)
        // Both sides must be waiting before the link is made.
        awaitUntil("both waiting") { husband.vm.ui.value.stage == Stage.WAITING && wife.vm.ui.value.stage == Stage.WAITING }
        // Only the husband's ViewModel receives the link. The wife's side follows through her
        // session.
        husband.vm.onTagLink(PeerSessionLink(wife.session))
        awaitUntil("both confirming") {
            husband.vm.ui.value.stage == Stage.CONFIRMING && wife.vm.ui.value.stage == Stage.CONFIRMING
        }
        // With no earlier pairing, this is a first merge, and each side names the other's self.
        assertEquals(TapUiState.SessionMode.FIRST_MERGE, husband.vm.ui.value.sessionMode)
        assertEquals("李娜", husband.vm.ui.value.peerName)
        assertEquals("张伟", wife.vm.ui.value.peerName)
    }

    @Test
    fun firstMergeTapGivesEachSideTheSpouseFamilyAndPairing() {
        tapUntilConfirming()
        // Both sides confirm, and SHOW is expected on both only after that.
        husband.vm.confirm(); wife.vm.confirm()
        awaitUntil("both showing") { husband.vm.ui.value.stage == Stage.SHOW && wife.vm.ui.value.stage == Stage.SHOW }

        assertTrue(husband.names().containsAll(setOf("张伟", "张建国", "李娜", "王芳")))
        assertTrue(wife.names().containsAll(setOf("李娜", "王芳", "张伟", "张建国")))
        runBlocking {
            // Both stores must hold a pairing after the merge, and the !! operators fail the test
            // if either is missing.
            val h = husband.store.current()!!
            val w = wife.store.current()!!
            // The pairing id is the same on both sides, and each side records the other's self id.
            assertEquals(h.pairingId, w.pairingId)
            assertEquals("b-self", h.peerSelfId)
            assertEquals("a-self", w.peerSelfId)
            // localSpouseId is whatever id the husband's database gave the wife. The check asks
            // for a SPOUSE edge between it and a-self in either direction.
            assertTrue(husband.db.relationshipDao().getAll().any {
                it.type == RelationshipType.SPOUSE && setOf(it.sourcePersonId, it.targetPersonId) == setOf("a-self", h.localSpouseId)
            })
        }
        // 新添的家人在展示上有称谓
        assertTrue(husband.vm.ui.value.newFamily.any { it.name == "李娜" })
    }

    @Test
    fun peerThatDeclinesLeavesTheReaderWaitingWithItsNotice() {
        tapUntilConfirming()
        // The wife declines at the confirm card.
        wife.vm.decline()
        awaitUntil("husband back to waiting") { husband.vm.ui.value.stage == Stage.WAITING }
        // The husband's status label must equal the text that peerRejectNotice gives for
        // REJECT_DECLINED.
        assertEquals(husband.vm.peerRejectNotice(TapViewModel.REJECT_DECLINED), husband.vm.ui.value.statusLabel)
        // The declining side ends in ERROR, not in WAITING.
        assertEquals(Stage.ERROR, wife.vm.ui.value.stage)
        // Nothing was merged into the husband's database, and no pairing was stored.
        assertEquals(setOf("张伟", "张建国"), husband.names())
        runBlocking { assertEquals(null, husband.store.current()) }
    }

    /** 丈夫机上已录了李娜和她母亲王芳：认下李娜、不勾王芳，对方的王芳按新人并入。 */
    @Test
    fun untickedFamilyCandidateJoinsAsANewPerson() {
        // The husband's database already holds a wife linked as his spouse, and her mother linked
        // as that wife's parent, under his own ids.
        runBlocking {
            husband.db.personDao().insert(person("a-wife", "李娜", Gender.FEMALE))
            husband.db.personDao().insert(person("a-mil", "王芳", Gender.FEMALE))
            husband.db.relationshipDao().insert(RelationshipEntity("r-a-wife", "a-wife", "a-self", RelationshipType.SPOUSE, null, 1L, 1L))
            husband.db.relationshipDao().insert(RelationshipEntity("r-a-mil", "a-mil", "a-wife", RelationshipType.PARENT, null, 1L, 1L))
        }
        tapUntilConfirming()
        // Because a matching spouse is already recorded, the husband is first asked whether the
        // peer is that person.
        assertEquals(Confirm.SPOUSE_CANDIDATE, husband.vm.ui.value.confirm)
        husband.vm.confirm()
        awaitUntil("husband asked about 王芳") { husband.vm.ui.value.confirm == Confirm.FAMILY_CANDIDATES }
        // Only the wife's mother is offered as a family candidate, identified by her remote id.
        assertEquals(listOf("b-mum"), husband.vm.ui.value.candidates.map { it.remoteId })
        // Confirming without toggling leaves the candidate unticked.
        husband.vm.confirm()
        awaitUntil("husband ready") { husband.vm.ui.value.confirm == Confirm.NONE }
        // This final confirm comes after all the questions have been answered.
        husband.vm.confirm()
        // The wife toggles every candidate she is offered before she confirms.
        wife.vm.ui.value.candidates.forEach { wife.vm.toggleCandidate(it.remoteId) }
        wife.vm.confirm()
        awaitUntil("wife ready") { wife.vm.ui.value.confirm == Confirm.NONE }
        wife.vm.confirm()
        awaitUntil("both showing") { husband.vm.ui.value.stage == Stage.SHOW && wife.vm.ui.value.stage == Stage.SHOW }
        // There are two people named 王芳: the one recorded earlier and the peer's mother, added as
        // a new person.
        assertEquals(2, runBlocking { husband.db.personDao().getAll() }.count { it.name == "王芳" })
    }
}
