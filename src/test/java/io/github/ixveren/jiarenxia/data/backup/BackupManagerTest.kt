/*
 * Tests BackupManager end to end. seedFamily writes four people, three relationships, two
 * birthdays with one reminder preference and two offsets, plus an avatar file. The first test
 * exports, wipes tables and files, inspects, restores and compares rows. The others cover password
 * and format errors, sharing a subset and merging it into another family, quick snapshots tied to
 * one device, and a bundled demo asset. Settings use a DataStore file under filesDir and avatars
 * live under filesDir/avatars, so file state is part of what the tests check.
 */
package io.github.ixveren.jiarenxia.data.backup

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.data.db.clearTables
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** 备份 / 共享 / 快速存档 / 演示包，全部走真的 BackupManager、内存库与 DataStore。 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val db: AppDatabase = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val settings = SettingsRepositoryImpl(
        PreferenceDataStoreFactory.create(produceFile = { File(app.filesDir, "datastore/test.preferences_pb") })
    )
    /**
     * Built on the same in-memory database that the tests seed and read back.
     */
    private val backup = BackupManager(app, db, settings)
    /**
     * The avatar file's content, compared byte for byte after restore.
     */
    private val avatarBytes = byteArrayOf(1, 2, 3, 4, 5)

    @After
    fun close() = db.close()

    /**
     * Timestamps are fixed, so restored rows can be compared whole with the originals.
     */
    private fun person(id: String, name: String, gender: Gender, self: Boolean = false, avatar: String? = null) =
        PersonEntity(id, name, gender, avatar, null, LivingStatus.ALIVE, self, null, 10L, 20L)

    private fun rel(id: String, from: String, to: String, type: RelationshipType) =
        RelationshipEntity(id, from, to, type, null, 10L, 20L)

    /** 我、父、母、妻；我的农历生日带提醒，父亲有阳历生日，我有头像。 */
    private suspend fun seedFamily() {
        listOf(
            person("me", "张伟", Gender.MALE, self = true, avatar = "avatars/me_1.jpg"),
            person("dad", "张建国", Gender.MALE),
            person("mom", "李芳", Gender.FEMALE),
            person("wife", "王静", Gender.FEMALE),
        ).forEach { db.personDao().insert(it) }
        listOf(
            rel("r1", "dad", "me", RelationshipType.PARENT),
            rel("r2", "mom", "me", RelationshipType.PARENT),
            rel("r3", "me", "wife", RelationshipType.SPOUSE),
        ).forEach { db.relationshipDao().insert(it) }
        // The date rows come before the preference that points at d1, and that preference comes
        // before its offsets, in parent-before-child order.
        db.importantDateDao().insert(ImportantDateEntity("d1", "me", ImportantDateType.BIRTHDAY_LUNAR, 1990, 8, 15, CalendarType.LUNAR, false, null, 10L, 20L))
        db.importantDateDao().insert(ImportantDateEntity("d2", "dad", ImportantDateType.BIRTHDAY_SOLAR, 1962, 3, 1, CalendarType.SOLAR, false, null, 10L, 20L))
        db.reminderPreferenceDao().insert(ReminderPreferenceEntity("p1", "d1", true, 10L, 20L))
        db.reminderOffsetDao().insertAll(listOf(ReminderOffsetEntity("p1-off-0", "p1", 0), ReminderOffsetEntity("p1-off-1", "p1", 7)))
        File(app.filesDir, "avatars").mkdirs()
        // The self's avatarPath points at this file; restore has to recreate it after the
        // directory is deleted.
        File(app.filesDir, "avatars/me_1.jpg").writeBytes(avatarBytes)
    }

    /**
     * Export output is collected in memory so that inspect can read the same bytes back.
     */
    private suspend fun exported(pw: String): ByteArray =
        ByteArrayOutputStream().also { backup.export(it, pw.toCharArray()) }.toByteArray()

    /**
     * Returns null both for a success and for a failure that is not a BackupException.
     */
    private fun errorOf(r: Result<RestorePlan>): BackupError? = (r.exceptionOrNull() as? BackupException)?.error

    @Test
    fun exportInspectRestoreGivesBackTheSameFamily() = runBlocking {
        seedFamily()
        // Rows are captured before export and sorted by id, so the comparison does not rely on
        // getAll order.
        val persons = db.personDao().getAll().sortedBy { it.id }
        val rels = db.relationshipDao().getAll().sortedBy { it.id }
        val dates = db.importantDateDao().getAllDates().sortedBy { it.id }
        val file = exported("秘密123")

        // Both the tables and the avatar directory are wiped, so restore has to bring back
        // everything.
        db.clearTables()
        File(app.filesDir, "avatars").deleteRecursively()
        // inspect decrypts and reads the package into a plan. The summary already reports four
        // persons and the self's name before anything is written.
        val plan = backup.inspect(ByteArrayInputStream(file), "秘密123".toCharArray()).getOrThrow()
        assertEquals(4, plan.summary.persons)
        assertEquals("张伟", plan.summary.selfName)
        backup.restore(plan).getOrThrow()

        assertEquals(persons, db.personDao().getAll().sortedBy { it.id })
        assertEquals(rels, db.relationshipDao().getAll().sortedBy { it.id })
        assertEquals(dates, db.importantDateDao().getAllDates().sortedBy { it.id })
        // Offsets are compared only by daysBefore, sorted, since their ids are not checked.
        assertEquals(listOf(0, 7), db.reminderOffsetDao().getAll().map { it.daysBefore }.sorted())
        assertArrayEquals(avatarBytes, File(app.filesDir, "avatars/me_1.jpg").readBytes())
    }

    @Test
    fun wrongPasswordAndForeignFileFailWithTheirErrors() = runBlocking {
        seedFamily()
        val file = exported("right")
        // A wrong password gives WrongPassword, while plain bytes that are not a backup give
        // NotABackup.
        assertEquals(BackupError.WrongPassword, errorOf(backup.inspect(ByteArrayInputStream(file), "wrong".toCharArray())))
        val notes = "购物清单：鸡蛋、牛奶".toByteArray()
        assertEquals(BackupError.NotABackup, errorOf(backup.inspect(ByteArrayInputStream(notes), "right".toCharArray())))
        // 密码对、但包里不是备份 zip，同样算不是备份。
        val foreign = BackupCrypto.encrypt(notes, "right".toCharArray())
        // These bytes decrypt with the right password but hold plain text, so inspect still
        // reports NotABackup.
        assertEquals(BackupError.NotABackup, errorOf(backup.inspect(ByteArrayInputStream(foreign), "right".toCharArray())))
    }

    @Test
    fun shareOfOneBranchImportsIntoEmptyAppAndMergesIntoAFamily() = runBlocking {
        seedFamily()
        val out = ByteArrayOutputStream()
        // Shares from me with the set {me, dad}. Only r1 (dad to me) has both ends inside that
        // set, so r2 and r3 drop out, as the next assertions check.
        backup.exportShare(out, "pw".toCharArray(), "me", setOf("me", "dad"))
        val plan = backup.inspect(ByteArrayInputStream(out.toByteArray()), "pw".toCharArray()).getOrThrow()
        assertEquals("share", plan.purpose)
        assertEquals("me", plan.sharedBy)
        assertEquals(setOf("me", "dad"), plan.persons.map { it.id }.toSet())
        assertEquals(listOf("r1"), plan.relationships.map { it.id })

        // 空的 App：接收者认领「父亲」为本人。
        db.clearTables()
        // Imported into an empty database with dad claimed as self, so me arrives as non-self.
        backup.importShare(plan, "dad", emptyList()).getOrThrow()
        assertEquals(mapOf("me" to false, "dad" to true), db.personDao().getAll().associate { it.id to it.isSelf })
        // Only r1 comes in, since the share held no other relationship.
        assertEquals(1, db.relationshipDao().getAll().size)

        // 已有家庭：儿媳的手机里已有她自己和丈夫「me」，合并后多出公公和他到 me 的父子关系。
        db.clearTables()
        db.personDao().insert(person("dil", "赵敏", Gender.FEMALE, self = true))
        db.personDao().insert(person("me", "张伟", Gender.MALE))
        db.relationshipDao().insert(rel("x1", "me", "dil", RelationshipType.SPOUSE))
        // The merge is planned from the local side (dil, me and their spouse link) and the share's
        // side, with dil as the local self.
        val result = FamilyMerge.plan(FamilyMerge.Request(backup.localFamilySide(), backup.familySideOf(plan), "dil"))
        // The cast fails the test if the planner returns anything other than Ok.
        val merge = (result as FamilyMerge.Result.Ok).plan
        backup.importFamilyMerge(merge, plan.avatars) {}
        // The father is found by name, so the check does not depend on which id the merge gives
        // him.
        val dad = db.personDao().getAll().single { it.name == "张建国" }
        assertTrue(db.relationshipDao().getAll().any { it.sourcePersonId == dad.id && it.targetPersonId == "me" && it.type == RelationshipType.PARENT })
        // Three people: dil, me matched to the share's me, and the father, with no duplicate of
        // me.
        assertEquals(3, db.personDao().count())
    }

    @Test
    fun quickSnapshotSavesAndRestoresOnlyOnThisDevice() = runBlocking {
        // The store uses the same database and BackupManager as the other tests.
        val store = QuickSnapshotStore(app, db, backup)
        seedFamily()
        val snap = store.save().getOrThrow()
        assertEquals(listOf(snap), store.list())

        db.clearTables()
        // Four persons come back into the emptied tables.
        assertEquals(QuickSnapshotStore.RestoreResult.Ok(4, true), store.restore(snap.id))
        assertEquals(4, db.personDao().count())

        // 本机密钥换了，就等于另一台设备的存档。
        File(app.noBackupFilesDir, "quick_snapshot.key").delete()
        // Once the key file under noBackupFilesDir is gone, restore reports NotFromThisDevice
        // instead of restoring.
        assertEquals(QuickSnapshotStore.RestoreResult.NotFromThisDevice, store.restore(snap.id))
        store.clear()
        // clear() leaves the list of snapshots empty.
        assertEquals(emptyList<QuickSnapshotStore.Snapshot>(), store.list())
    }

    @Test
    fun demoFamilyAssetOpensWithItsPasswordAndRestores() = runBlocking {
        // The demo asset goes through the same inspect path as a user backup, opened with its
        // password.
        val plan = app.assets.open("ming_yongle_family.jrxb").use { backup.inspect(it, "test1234".toCharArray()) }.getOrThrow()
        backup.restore(plan).getOrThrow()
        assertEquals("朱棣", db.personDao().getSelf()?.name)
        // The restored count equals the count in the summary, so no person is dropped.
        assertEquals(plan.summary.persons, db.personDao().count())
    }
}
