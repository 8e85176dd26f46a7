/*
 * Checks that DemoSeedImpl chooses its behaviour from the context's package name alone. Each
 * instance is built through seedFor on top of one in-memory Room database, a file-backed settings
 * store and a ClearAllDataUseCase that share that database and settings. The single test walks
 * through the whole flow in order: a non-demo package seeds nothing, the demo package seeds an
 * empty app once, and resetDemo swaps the self person for another role.
 */
package io.github.ixveren.jiarenxia.data.demo

import android.app.Application
import android.content.ContextWrapper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.data.tap.RoomSpousePairingStore
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
import io.github.ixveren.jiarenxia.reminder.ReminderScheduler
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** 演示包按角色灌入：正式版不动数据，演示版空库时灌入、重演时换角色。 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DemoSeedImplTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * In-memory Room database that every seedFor instance and the assertions share; it is closed
     * in close() after each test.
     */
    private val db: AppDatabase = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val settings = SettingsRepositoryImpl(
        PreferenceDataStoreFactory.create(produceFile = { File(app.filesDir, "datastore/demo.preferences_pb") })
    )
    private val repository = FamilyRepositoryImpl(
        db, AvatarStorageImpl(app), UuidIdGenerator(), SystemTimeSource(), TableLunarCalendar(IcuLunarCalendar()),
    )
    private val backup = BackupManager(app, db, settings)
    private val noScheduler = object : ReminderScheduler {
        override suspend fun reconcile() {}
        override fun cancelAll() {}
        override fun enqueueDebugRun() {}
    }
    /**
     * Built from the same repository, settings and database as the seeder, so anything it clears
     * is the data the assertions then read back.
     */
    private val clearAll = ClearAllDataUseCase(
        app, repository, settings, noScheduler, RoomSpousePairingStore(db), QuickSnapshotStore(app, db, backup),
    )

    /**
     * Wraps the application in a ContextWrapper whose getPackageName returns the given name, so
     * one test can act as either build while all the other dependencies stay shared.
     */
    private fun seedFor(packageName: String) = DemoSeedImpl(
        object : ContextWrapper(app) { override fun getPackageName() = packageName },
        repository, backup, settings, clearAll, db,
    )

    @After
    fun close() = db.close()

    @Test
    fun seedsAnEmptyAppOnlyInTheDemoBuildAndResetsByRole() = runBlocking {
        // With the test application's own package name, seedIfEmpty returns false and the person
        // table stays empty.
        assertFalse(seedFor(app.packageName).seedIfEmpty())
        assertEquals(0, db.personDao().count())

        val demo = seedFor(DemoSeedImpl.DEMO_PACKAGE)
        // Under DEMO_PACKAGE with no rows yet, seedIfEmpty returns true and a self person exists
        // afterwards; displayName reports the default role.
        assertTrue(demo.seedIfEmpty())
        assertEquals("林晓", db.personDao().getSelf()?.name)
        assertEquals("新娘", demo.displayName())
        assertFalse(demo.seedIfEmpty()) // 已有数据就不再灌

        // resetDemo with the "groom" key returns true, and both the self person's name and
        // displayName change to match that role.
        assertTrue(demo.resetDemo("groom"))
        assertEquals("陈磊", db.personDao().getSelf()?.name)
        assertEquals("新郎", demo.displayName())
    }
}
