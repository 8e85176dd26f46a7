/*
 * Tells Hilt which concrete class to create whenever app code asks for one of these interfaces,
 * and every binding lives in the application-wide singleton component. Each @Binds method is
 * abstract and only aliases the interface to its implementation. Dagger still builds the
 * implementation itself, so that class needs an injectable constructor or its own binding
 * elsewhere. The @Singleton on each method scopes the interface key, so every injection of that
 * interface within one component shares a single instance.
 */
package io.github.ixveren.jiarenxia.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import io.github.ixveren.jiarenxia.data.BabyCelebrationRepository
import io.github.ixveren.jiarenxia.data.BabyCelebrationRepositoryImpl
import io.github.ixveren.jiarenxia.data.CallQuestionRepository
import io.github.ixveren.jiarenxia.data.CallQuestionRepositoryImpl
import io.github.ixveren.jiarenxia.data.ChecklistRepository
import io.github.ixveren.jiarenxia.data.ChecklistRepositoryImpl
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.ContactRepositoryImpl
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.FamilyTaskRepositoryImpl
import io.github.ixveren.jiarenxia.data.HomeVisitRepository
import io.github.ixveren.jiarenxia.data.HomeVisitRepositoryImpl
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.data.MedicationRepositoryImpl
import io.github.ixveren.jiarenxia.data.PersonFactRepository
import io.github.ixveren.jiarenxia.data.PersonFactRepositoryImpl
import io.github.ixveren.jiarenxia.data.PregnancyRepository
import io.github.ixveren.jiarenxia.data.PregnancyRepositoryImpl
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.demo.DemoSeed
import io.github.ixveren.jiarenxia.data.demo.DemoSeedImpl
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.data.tap.RoomSpousePairingStore
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase
import io.github.ixveren.jiarenxia.domain.DataClearer
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore
import io.github.ixveren.jiarenxia.reminder.AlarmManagerGateway
import io.github.ixveren.jiarenxia.reminder.MedAlarmGateway
import io.github.ixveren.jiarenxia.reminder.ReminderScheduler
import io.github.ixveren.jiarenxia.reminder.WorkManagerReminderScheduler

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppBindsModule {
    /**
     * A use case class serves as the DataClearer, so code that depends on DataClearer gets the
     * ClearAllDataUseCase instance without naming it.
     */
    @Binds @Singleton
    abstract fun bindDataClearer(impl: ClearAllDataUseCase): DataClearer

    @Binds @Singleton
    abstract fun bindDemoSeed(impl: DemoSeedImpl): DemoSeed

    /**
     * The scope belongs to the interface key: injecting FamilyRepositoryImpl directly by its
     * concrete type does not reuse this instance unless that class is scoped itself, and the same
     * holds for every binding below.
     */
    @Binds @Singleton
    abstract fun bindFamilyRepository(impl: FamilyRepositoryImpl): FamilyRepository

    @Binds @Singleton
    abstract fun bindContactRepository(impl: ContactRepositoryImpl): ContactRepository

    @Binds @Singleton
    abstract fun bindAvatarStorage(impl: AvatarStorageImpl): AvatarStorage

    @Binds @Singleton
    abstract fun bindBabyCelebrationRepository(impl: BabyCelebrationRepositoryImpl): BabyCelebrationRepository

    @Binds @Singleton
    abstract fun bindCallQuestionRepository(impl: CallQuestionRepositoryImpl): CallQuestionRepository

    @Binds @Singleton
    abstract fun bindFamilyTaskRepository(impl: FamilyTaskRepositoryImpl): FamilyTaskRepository

    @Binds @Singleton
    abstract fun bindHomeVisitRepository(impl: HomeVisitRepositoryImpl): HomeVisitRepository

    @Binds @Singleton
    abstract fun bindMedicationRepository(impl: MedicationRepositoryImpl): MedicationRepository

    @Binds @Singleton
    abstract fun bindPersonFactRepository(impl: PersonFactRepositoryImpl): PersonFactRepository

    @Binds @Singleton
    abstract fun bindPregnancyRepository(impl: PregnancyRepositoryImpl): PregnancyRepository

    @Binds @Singleton
    abstract fun bindChecklistRepository(impl: ChecklistRepositoryImpl): ChecklistRepository

    /**
     * The implementation sits in a different package from the interface; changing the bound class
     * here redirects every SpousePairingStore consumer at once.
     */
    @Binds @Singleton
    abstract fun bindSpousePairingStore(impl: RoomSpousePairingStore): SpousePairingStore

    /**
     * SettingsRepositoryImpl is one instance per component here, so any state it holds is shared
     * by every settings consumer.
     */
    @Binds @Singleton
    abstract fun bindSettingsRepository(impl: SettingsRepositoryImpl): SettingsRepository

    /**
     * ReminderScheduler and MedAlarmGateway are separate keys with separate implementations, so
     * replacing one leaves the other untouched.
     */
    @Binds @Singleton
    abstract fun bindReminderScheduler(impl: WorkManagerReminderScheduler): ReminderScheduler

    @Binds @Singleton
    abstract fun bindMedAlarmGateway(impl: AlarmManagerGateway): MedAlarmGateway
}
