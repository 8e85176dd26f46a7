/*
 * Builds the app-wide objects that need construction code rather than a plain binding: the Room
 * database, its DAOs, a lunar calendar, the preferences DataStore, and shared engine, ID, time and
 * coroutine-scope instances. The database is created once, and every DAO provider reads from that
 * one instance, so all DAOs work against the same database. Everything marked @Singleton lives as
 * long as the application component.
 */
package io.github.ixveren.jiarenxia.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.data.IdGenerator
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.TimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.MIGRATION_1_2
import io.github.ixveren.jiarenxia.data.db.MIGRATION_2_3
import io.github.ixveren.jiarenxia.data.db.MIGRATION_3_4
import io.github.ixveren.jiarenxia.data.db.MIGRATION_4_5
import io.github.ixveren.jiarenxia.data.db.MIGRATION_5_6
import io.github.ixveren.jiarenxia.data.db.MIGRATION_6_7
import io.github.ixveren.jiarenxia.data.db.MIGRATION_7_8
import io.github.ixveren.jiarenxia.data.db.MIGRATION_8_9
import io.github.ixveren.jiarenxia.data.db.MIGRATION_9_10
import io.github.ixveren.jiarenxia.data.db.MIGRATION_10_11
import io.github.ixveren.jiarenxia.data.db.MIGRATION_11_12
import io.github.ixveren.jiarenxia.data.db.MIGRATION_12_13
import io.github.ixveren.jiarenxia.data.db.MIGRATION_13_14
import io.github.ixveren.jiarenxia.data.db.MIGRATION_14_15
import io.github.ixveren.jiarenxia.data.db.MIGRATION_15_16
import io.github.ixveren.jiarenxia.data.db.MIGRATION_16_17
import io.github.ixveren.jiarenxia.data.db.MIGRATION_17_18
import io.github.ixveren.jiarenxia.data.db.MIGRATION_18_19
import io.github.ixveren.jiarenxia.data.db.MIGRATION_19_20
import io.github.ixveren.jiarenxia.data.db.MIGRATION_20_21
import io.github.ixveren.jiarenxia.data.db.MIGRATION_21_22
import io.github.ixveren.jiarenxia.data.db.MIGRATION_22_23
import io.github.ixveren.jiarenxia.data.db.MIGRATION_23_24
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Room opens jiarenxia.db and, if the stored schema version is older, runs the chained
     * migrations in order; a device at version 5 runs 5 to 6 through 23 to 24, which is nineteen
     * steps. A missing step breaks that chain, and Room then fails to open the database because no
     * destructive fallback is configured. Renaming the file would start from an empty database.
     */
    @Provides @Singleton
    fun provideDatabase(@ApplicationContext ctx: Context): AppDatabase =
        Room.databaseBuilder(ctx, AppDatabase::class.java, "jiarenxia.db")
            .addMigrations(
                MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11,
                MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16,
                MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21,
                MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24,
            )
            .build()

    /**
     * Unscoped: each injection calls the accessor again, but always on the one singleton database.
     */
    @Provides fun providePersonDao(db: AppDatabase) = db.personDao()
    @Provides fun providePhoneNumberDao(db: AppDatabase) = db.phoneNumberDao()
    @Provides fun provideRelationshipDao(db: AppDatabase) = db.relationshipDao()
    @Provides fun provideImportantDateDao(db: AppDatabase) = db.importantDateDao()
    @Provides fun provideReminderPreferenceDao(db: AppDatabase) = db.reminderPreferenceDao()
    @Provides fun provideReminderOffsetDao(db: AppDatabase) = db.reminderOffsetDao()
    @Provides fun provideFamilyTaskDao(db: AppDatabase) = db.familyTaskDao()
    @Provides fun provideFamilyTaskOffsetDao(db: AppDatabase) = db.familyTaskOffsetDao()

    /**
     * Callers see only LunarCalendar; TableLunarCalendar is built around an IcuLunarCalendar it
     * receives, and both exist once per component.
     */
    @Provides @Singleton
    fun provideLunarCalendar(): LunarCalendar = TableLunarCalendar(IcuLunarCalendar())

    /**
     * DataStore allows only one active instance per file, which the singleton scope guarantees;
     * the file is settings.preferences_pb under the app's datastore directory.
     */
    @Provides @Singleton
    fun provideDataStore(@ApplicationContext ctx: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(produceFile = { ctx.preferencesDataStoreFile("settings") })

    @Provides @Singleton
    fun provideKinshipEngine(): KinshipEngine = KinshipEngine()

    /**
     * Both are singletons, so every caller gets the same UuidIdGenerator and the same
     * SystemTimeSource instance.
     */
    @Provides @Singleton
    fun provideIdGenerator(): IdGenerator = UuidIdGenerator()

    @Provides @Singleton
    fun provideTimeSource(): TimeSource = SystemTimeSource()

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope or its siblings,
     * and Dispatchers.Default runs work off the main thread; the scope lasts as long as the
     * singleton component.
     */
    @Provides @Singleton
    fun provideApplicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
