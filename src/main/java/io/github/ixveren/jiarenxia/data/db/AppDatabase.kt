/*
 * Declares the app's Room database, which maps 27 entity classes to tables at schema version 24
 * and hands out 25 DAO accessors that Room generates. The accessors are all the rest of the app
 * gets, so any table without one here can't be reached through this class. The clearTables
 * extension empties the data through those DAOs in a fixed order, calling one DAO at a time.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Adding, removing or changing any listed entity changes the schema, and Room requires the version
 * number to rise along with it.
 */
@Database(
    entities = [
        PersonEntity::class,
        PersonAliasEntity::class,
        SpousePairingEntity::class,
        TapDeviceEntity::class,
        TapPersonMapEntity::class,
        PhoneNumberEntity::class,
        RelationshipEntity::class,
        ImportantDateEntity::class,
        ReminderPreferenceEntity::class,
        ReminderOffsetEntity::class,
        FamilyTaskEntity::class,
        FamilyTaskOffsetEntity::class,
        ChecklistEntity::class,
        ChecklistItemEntity::class,
        CallQuestionEntity::class,
        PersonFactEntity::class,
        ContactPlanEntity::class,
        ContactLogEntity::class,
        MedicationEntity::class,
        MedicationTimeEntity::class,
        MedicationPersonPrefsEntity::class,
        HomeVisitMemberEntity::class,
        HomeVisitPlanEntity::class,
        PregnancyEntity::class,
        PregnancyBabyEntity::class,
        BabyCelebrationEntity::class,
        CustomTitleEntity::class
    ],
    version = 24
)
/**
 * Room generates the concrete subclass and the body of each abstract DAO accessor below.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun personDao(): PersonDao
    abstract fun personAliasDao(): PersonAliasDao
    abstract fun tapPairingDao(): TapPairingDao
    abstract fun phoneNumberDao(): PhoneNumberDao
    abstract fun relationshipDao(): RelationshipDao
    abstract fun importantDateDao(): ImportantDateDao
    abstract fun reminderPreferenceDao(): ReminderPreferenceDao
    abstract fun reminderOffsetDao(): ReminderOffsetDao
    abstract fun familyTaskDao(): FamilyTaskDao
    abstract fun familyTaskOffsetDao(): FamilyTaskOffsetDao
    abstract fun checklistDao(): ChecklistDao
    abstract fun checklistItemDao(): ChecklistItemDao
    abstract fun callQuestionDao(): CallQuestionDao
    abstract fun personFactDao(): PersonFactDao
    abstract fun contactPlanDao(): ContactPlanDao
    abstract fun contactLogDao(): ContactLogDao
    abstract fun medicationDao(): MedicationDao
    abstract fun medicationTimeDao(): MedicationTimeDao
    abstract fun medicationPersonPrefsDao(): MedicationPersonPrefsDao
    abstract fun homeVisitMemberDao(): HomeVisitMemberDao
    abstract fun homeVisitPlanDao(): HomeVisitPlanDao
    abstract fun pregnancyDao(): PregnancyDao
    abstract fun pregnancyBabyDao(): PregnancyBabyDao
    abstract fun babyCelebrationDao(): BabyCelebrationDao
    abstract fun customTitleDao(): CustomTitleDao
}

/** Delete all rows from every table, one DAO after another. */
suspend fun AppDatabase.clearTables() {
    // Dependent rows go first and their parents later: checklist items before checklists,
    // medication times before medications, offsets before their tasks and preferences, and persons
    // last. Keep this order when adding tables, because a child table with a foreign key to its
    // parent could make a parent-first delete fail or cascade.
    customTitleDao().deleteAll()
    homeVisitMemberDao().deleteAll()
    homeVisitPlanDao().deleteAll()
    checklistItemDao().deleteAll()
    checklistDao().deleteAll()
    babyCelebrationDao().deleteAll()
    medicationTimeDao().deleteAll()
    medicationDao().deleteAll()
    medicationPersonPrefsDao().deleteAll()
    pregnancyBabyDao().deleteAll()
    pregnancyDao().deleteAll()
    contactLogDao().deleteAll()
    contactPlanDao().deleteAll()
    personFactDao().deleteAll()
    callQuestionDao().deleteAll()
    familyTaskOffsetDao().deleteAll()
    familyTaskDao().deleteAll()
    reminderOffsetDao().deleteAll()
    reminderPreferenceDao().deleteAll()
    importantDateDao().deleteAll()
    relationshipDao().deleteAll()
    phoneNumberDao().deleteAll()
    // Both tap calls go through one DAO, and the map is cleared before the pairing.
    tapPairingDao().clearMap()
    tapPairingDao().deletePairing()
    personAliasDao().deleteAll()
    // No transaction wraps these calls here, so an exception partway through leaves the tables
    // above it already empty.
    personDao().deleteAll()
}
