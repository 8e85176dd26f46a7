/*
 * Implements the app's Room database on SQLite: it defines the tables for persons and the records
 * tied to them, checks an existing file against that definition when it is opened, and hands out
 * one DAO per entity group. Room calls createOpenDelegate to get a delegate. The delegate builds a
 * fresh file with createAllTables, turns on foreign-key enforcement and change tracking in onOpen,
 * and compares every live table with the expected columns, foreign keys and indices in
 * onValidateSchema. The CREATE statements and the TableInfo blocks describe the same tables and
 * must be edited together, along with the version and identity hash given to the delegate. Each
 * DAO accessor builds its implementation around this database on first use and returns that
 * instance afterwards.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Silences cast, unchecked-cast and deprecation warnings from the Room APIs used below; it has no
 * effect at run time.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy in the default synchronized mode, so its implementation is
   * built once, on the first accessor call, even if several threads ask at the same moment. Every
   * implementation receives this database instance, so all DAOs share one connection pool and one
   * invalidation tracker. Later calls return the cached object, and no DAO is created before
   * something asks for it.
   */
  private val _personDao: Lazy<PersonDao> = lazy {
    PersonDao_Impl(this)
  }

  private val _phoneNumberDao: Lazy<PhoneNumberDao> = lazy {
    PhoneNumberDao_Impl(this)
  }

  private val _relationshipDao: Lazy<RelationshipDao> = lazy {
    RelationshipDao_Impl(this)
  }

  private val _importantDateDao: Lazy<ImportantDateDao> = lazy {
    ImportantDateDao_Impl(this)
  }

  private val _reminderPreferenceDao: Lazy<ReminderPreferenceDao> = lazy {
    ReminderPreferenceDao_Impl(this)
  }

  private val _reminderOffsetDao: Lazy<ReminderOffsetDao> = lazy {
    ReminderOffsetDao_Impl(this)
  }

  private val _customTitleDao: Lazy<CustomTitleDao> = lazy {
    CustomTitleDao_Impl(this)
  }

  private val _familyTaskDao: Lazy<FamilyTaskDao> = lazy {
    FamilyTaskDao_Impl(this)
  }

  private val _familyTaskOffsetDao: Lazy<FamilyTaskOffsetDao> = lazy {
    FamilyTaskOffsetDao_Impl(this)
  }

  private val _contactLogDao: Lazy<ContactLogDao> = lazy {
    ContactLogDao_Impl(this)
  }

  private val _contactPlanDao: Lazy<ContactPlanDao> = lazy {
    ContactPlanDao_Impl(this)
  }

  private val _personFactDao: Lazy<PersonFactDao> = lazy {
    PersonFactDao_Impl(this)
  }

  private val _tapPairingDao: Lazy<TapPairingDao> = lazy {
    TapPairingDao_Impl(this)
  }

  private val _personAliasDao: Lazy<PersonAliasDao> = lazy {
    PersonAliasDao_Impl(this)
  }

  private val _homeVisitPlanDao: Lazy<HomeVisitPlanDao> = lazy {
    HomeVisitPlanDao_Impl(this)
  }

  private val _homeVisitMemberDao: Lazy<HomeVisitMemberDao> = lazy {
    HomeVisitMemberDao_Impl(this)
  }

  private val _pregnancyDao: Lazy<PregnancyDao> = lazy {
    PregnancyDao_Impl(this)
  }

  private val _pregnancyBabyDao: Lazy<PregnancyBabyDao> = lazy {
    PregnancyBabyDao_Impl(this)
  }

  private val _checklistDao: Lazy<ChecklistDao> = lazy {
    ChecklistDao_Impl(this)
  }

  private val _checklistItemDao: Lazy<ChecklistItemDao> = lazy {
    ChecklistItemDao_Impl(this)
  }

  private val _babyCelebrationDao: Lazy<BabyCelebrationDao> = lazy {
    BabyCelebrationDao_Impl(this)
  }

  private val _medicationDao: Lazy<MedicationDao> = lazy {
    MedicationDao_Impl(this)
  }

  private val _medicationTimeDao: Lazy<MedicationTimeDao> = lazy {
    MedicationTimeDao_Impl(this)
  }

  private val _medicationPersonPrefsDao: Lazy<MedicationPersonPrefsDao> = lazy {
    MedicationPersonPrefsDao_Impl(this)
  }

  private val _callQuestionDao: Lazy<CallQuestionDao> = lazy {
    CallQuestionDao_Impl(this)
  }

  /**
   * Builds the delegate Room uses to create, open and check the file. It passes schema version 24,
   * an identity hash and a legacy identity hash. The first hash is the same string that
   * createAllTables writes into room_master_table, so a freshly created file is stamped with the
   * value this code later expects to find. Changing any table, column or index without also
   * changing the version and this hash makes the stored stamp and the expected one disagree.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(24,
        "a4132ad073a607af5ab30029590d49d7", "75ef06af09fc9d52f2b5eb4fe98ecc20") {
      // Runs on an empty database to build every entity table and its indices, then writes Room's
      // bookkeeping row. Each statement uses IF NOT EXISTS, so a table or index that is already
      // present is left as it is and no error is raised. Keys are TEXT ids chosen by the caller,
      // except the INTEGER ids of spouse_pairing and tap_device. Most foreign keys use ON DELETE
      // CASCADE, so deleting a parent row removes the dependent rows, but only while foreign-key
      // enforcement is on.
      public override fun createAllTables(connection: SQLiteConnection) {
        // persons is the root of the schema: most other tables point at persons.id with ON DELETE
        // CASCADE. Deleting one person therefore also deletes their phone numbers, dates,
        // relationships, titles, tasks, logs, plans, facts, pregnancies, checklists, medications
        // and mapping rows. avatar_path, note and sibling_rank are the only nullable columns;
        // inserting a row without any other column fails on NOT NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `persons` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `gender` TEXT NOT NULL, `avatar_path` TEXT, `note` TEXT, `living_status` TEXT NOT NULL, `is_self` INTEGER NOT NULL, `sibling_rank` INTEGER, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Neither of these two indices is unique, so several persons may share a name, and several
        // rows may have the same is_self value.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_persons_name` ON `persons` (`name`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_persons_is_self` ON `persons` (`is_self`)")
        // A phone number belongs to exactly one person through person_id, which cannot be null,
        // and the row is removed when that person is deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `phone_numbers` (`id` TEXT NOT NULL, `person_id` TEXT NOT NULL, `number` TEXT NOT NULL, `label` TEXT NOT NULL, `status` TEXT NOT NULL, `is_primary` INTEGER NOT NULL, `note` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unique over the pair, not over the number alone. For example, storing the same number
        // twice for person P fails, while person Q may store that same number in a row of its own.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_phone_numbers_person_id_number` ON `phone_numbers` (`person_id`, `number`)")
        // Lets a search by number alone use an index, because the unique index above leads with
        // person_id and does not serve a number-only filter.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_phone_numbers_number` ON `phone_numbers` (`number`)")
        // Serves filters that combine a person with a status. Its leading column also covers
        // person_id-only filters.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_phone_numbers_person_id_status` ON `phone_numbers` (`person_id`, `status`)")
        // Each row links a source person to a target person. Both ends cascade, so deleting either
        // person removes the link. relative_age_order is optional text.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `relationships` (`id` TEXT NOT NULL, `source_person_id` TEXT NOT NULL, `target_person_id` TEXT NOT NULL, `type` TEXT NOT NULL, `relative_age_order` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`source_person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`target_person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unique over the source, target and type together. A and B may therefore be linked by
        // several types, and the row from B to A is separate from the row from A to B. Inserting
        // the same triple a second time fails.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_relationships_source_person_id_target_person_id_type` ON `relationships` (`source_person_id`, `target_person_id`, `type`)")
        // Lookups by source can use the unique index above, because it leads with
        // source_person_id. Lookups by target need this separate index.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_relationships_target_person_id` ON `relationships` (`target_person_id`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_relationships_type` ON `relationships` (`type`)")
        // year is nullable, so a date can be stored as month and day only. is_leap_month has
        // DEFAULT 0, so an insert that leaves it out stores 0. The validation block repeats this
        // default as the string "0", and the two must stay in step.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `important_dates` (`id` TEXT NOT NULL, `person_id` TEXT NOT NULL, `type` TEXT NOT NULL, `year` INTEGER, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `calendar_type` TEXT NOT NULL, `is_leap_month` INTEGER NOT NULL DEFAULT 0, `note` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // One date of each type per person: a second row with the same person_id and type fails,
        // while the same type for another person is accepted.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_important_dates_person_id_type` ON `important_dates` (`person_id`, `type`)")
        // Orders rows by month and then day, so a match on a month and day, or on a month alone,
        // can use it whatever the year.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_important_dates_month_day` ON `important_dates` (`month`, `day`)")
        // Each reminder preference hangs off one important date and is deleted with it. This makes
        // a chain: deleting a person removes their important dates, then those dates' preferences,
        // then those preferences' offsets.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reminder_preferences` (`id` TEXT NOT NULL, `important_date_id` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`important_date_id`) REFERENCES `important_dates`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unique, so an important date has at most one reminder preference row.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_reminder_preferences_important_date_id` ON `reminder_preferences` (`important_date_id`)")
        // Each offset row records a days_before value for one preference and cascades away with
        // that preference.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reminder_offsets` (`id` TEXT NOT NULL, `reminder_preference_id` TEXT NOT NULL, `days_before` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`reminder_preference_id`) REFERENCES `reminder_preferences`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The same days_before value may appear only once per preference. For example, 7 and 1 can
        // both be stored for one preference, but 7 cannot be stored twice.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_reminder_offsets_reminder_preference_id_days_before` ON `reminder_offsets` (`reminder_preference_id`, `days_before`)")
        // Stores a title that one person, the observer, uses for another, the target. Deleting
        // either person removes the row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `custom_titles` (`id` TEXT NOT NULL, `observer_person_id` TEXT NOT NULL, `target_person_id` TEXT NOT NULL, `title` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`observer_person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`target_person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unique over the ordered pair: A titling B and B titling A are two rows, but A cannot
        // hold two titles for B.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_custom_titles_observer_person_id_target_person_id` ON `custom_titles` (`observer_person_id`, `target_person_id`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_custom_titles_target_person_id` ON `custom_titles` (`target_person_id`)")
        // person_id is nullable, so a task may belong to no person. SQLite checks the foreign key
        // only when the value is not null, and deleting a person cascades to that person's tasks
        // only. pregnancy_id has no foreign key, so the database neither checks it against
        // pregnancies nor clears it when a pregnancy is deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `family_tasks` (`id` TEXT NOT NULL, `person_id` TEXT, `kind` TEXT NOT NULL, `title` TEXT NOT NULL, `anchor_epoch_day` INTEGER NOT NULL, `repeat` TEXT NOT NULL, `period_index` INTEGER NOT NULL, `last_done_epoch_day` INTEGER, `done` INTEGER NOT NULL, `amount_fen` INTEGER, `note` TEXT, `enabled` INTEGER NOT NULL, `remind_minutes` INTEGER, `pregnancy_id` TEXT, `archived` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_family_tasks_person_id` ON `family_tasks` (`person_id`)")
        // Indexes pregnancy_id even though the column has no foreign key, so lookups by pregnancy
        // still use an index.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_family_tasks_pregnancy_id` ON `family_tasks` (`pregnancy_id`)")
        // Offsets belong to a task and are deleted with it. Deleting a person therefore removes
        // that person's tasks and then those tasks' offsets.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `family_task_offsets` (`id` TEXT NOT NULL, `task_id` TEXT NOT NULL, `days_before` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`task_id`) REFERENCES `family_tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unique over task and days_before, so each offset value appears once per task.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_family_task_offsets_task_id_days_before` ON `family_task_offsets` (`task_id`, `days_before`)")
        // Each log entry belongs to one person and is deleted with that person. at_millis holds
        // the contact time and created_at holds the row's own creation time.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `contact_logs` (`id` TEXT NOT NULL, `person_id` TEXT NOT NULL, `at_millis` INTEGER NOT NULL, `method` TEXT NOT NULL, `note` TEXT, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Composite index on person and time. A filter on one person with a range or ordering on
        // at_millis can be answered from it without sorting.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_contact_logs_person_id_at_millis` ON `contact_logs` (`person_id`, `at_millis`)")
        // The primary key is the person_id itself, so a person has at most one contact plan.
        // Inserting a second plan for the same person conflicts on the key, and the plan goes when
        // the person is deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `contact_plans` (`person_id` TEXT NOT NULL, `interval_days` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`person_id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Facts belong to one person and cascade with that person. label is optional while content
        // and recorded_epoch_day are required.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `person_facts` (`id` TEXT NOT NULL, `person_id` TEXT NOT NULL, `category` TEXT NOT NULL, `label` TEXT, `content` TEXT NOT NULL, `recorded_epoch_day` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_person_facts_person_id` ON `person_facts` (`person_id`)")
        // id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid. Only local_spouse_id is
        // tied to persons, so deleting that local person removes the pairing row. peer_self_id and
        // peer_name are not linked to any table.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `spouse_pairing` (`id` INTEGER NOT NULL, `pairing_id` TEXT NOT NULL, `peer_self_id` TEXT NOT NULL, `local_spouse_id` TEXT NOT NULL, `peer_name` TEXT NOT NULL, `last_session_id` INTEGER, `last_payload_sha` TEXT, `last_role_reader` INTEGER, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`local_spouse_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_spouse_pairing_local_spouse_id` ON `spouse_pairing` (`local_spouse_id`)")
        // Maps a remote person id to a local person. remote_person_id is the primary key, so each
        // remote id maps to exactly one local person. The index on local_person_id is not unique,
        // so several remote ids may point at the same local person. Rows cascade away with the
        // local person.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tap_person_map` (`remote_person_id` TEXT NOT NULL, `local_person_id` TEXT NOT NULL, PRIMARY KEY(`remote_person_id`), FOREIGN KEY(`local_person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_tap_person_map_local_person_id` ON `tap_person_map` (`local_person_id`)")
        // A small table with an INTEGER key and a nullable role_reader column. It has no foreign
        // keys, so deleting persons never touches it.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tap_device` (`id` INTEGER NOT NULL, `role_reader` INTEGER, PRIMARY KEY(`id`))")
        // Same shape as tap_person_map, plus a created_at column. One local person may have many
        // remote aliases, and each alias is deleted with its local person.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `person_alias` (`remote_person_id` TEXT NOT NULL, `local_person_id` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`remote_person_id`), FOREIGN KEY(`local_person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_person_alias_local_person_id` ON `person_alias` (`local_person_id`)")
        // Plans carry no person column. Who belongs to a plan is stored only in
        // home_visit_members.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `home_visit_plans` (`id` TEXT NOT NULL, `interval_days` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The composite primary key lets a person join a given plan once. Deleting the plan
        // removes all of its member rows, and deleting a person removes that person from every
        // plan. Removing every member leaves the plan row in place.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `home_visit_members` (`plan_id` TEXT NOT NULL, `person_id` TEXT NOT NULL, PRIMARY KEY(`plan_id`, `person_id`), FOREIGN KEY(`plan_id`) REFERENCES `home_visit_plans`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_home_visit_members_person_id` ON `home_visit_members` (`person_id`)")
        // Each pregnancy belongs to one person and is deleted with that person. lmp_epoch_day and
        // ended_epoch_day are optional, while due_epoch_day and status are required.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `pregnancies` (`id` TEXT NOT NULL, `person_id` TEXT NOT NULL, `due_epoch_day` INTEGER NOT NULL, `lmp_epoch_day` INTEGER, `status` TEXT NOT NULL, `ended_epoch_day` INTEGER, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_pregnancies_person_id` ON `pregnancies` (`person_id`)")
        // Links a pregnancy to a baby who is also a person, with a composite primary key so the
        // same pair is stored once. Deleting the pregnancy or the baby's person row removes the
        // link.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `pregnancy_babies` (`pregnancy_id` TEXT NOT NULL, `baby_person_id` TEXT NOT NULL, `birth_minute` INTEGER, PRIMARY KEY(`pregnancy_id`, `baby_person_id`), FOREIGN KEY(`pregnancy_id`) REFERENCES `pregnancies`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`baby_person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_pregnancy_babies_baby_person_id` ON `pregnancy_babies` (`baby_person_id`)")
        // The two foreign keys act differently. Deleting the person deletes the checklist, and
        // with it all of its items. Deleting the pregnancy keeps the checklist and sets its
        // pregnancy_id to NULL. Both columns are nullable, so a checklist may belong to neither.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `checklists` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `title` TEXT NOT NULL, `person_id` TEXT, `pregnancy_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`pregnancy_id`) REFERENCES `pregnancies`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_checklists_person_id` ON `checklists` (`person_id`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_checklists_pregnancy_id` ON `checklists` (`pregnancy_id`)")
        // Items are deleted with their checklist or with the person they name. task_id has no
        // foreign key, so it is not checked against family_tasks and not cleared when a task is
        // deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `checklist_items` (`id` TEXT NOT NULL, `checklist_id` TEXT NOT NULL, `group_name` TEXT NOT NULL, `title` TEXT NOT NULL, `note` TEXT, `checked` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `person_id` TEXT, `task_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_checklist_items_checklist_id` ON `checklist_items` (`checklist_id`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_checklist_items_person_id` ON `checklist_items` (`person_id`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_checklist_items_task_id` ON `checklist_items` (`task_id`)")
        // The composite key on person and kind allows one epoch_day per kind for each person.
        // Writing a second row of the same kind conflicts on the key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `baby_celebrations` (`person_id` TEXT NOT NULL, `kind` TEXT NOT NULL, `epoch_day` INTEGER NOT NULL, PRIMARY KEY(`person_id`, `kind`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The primary key already leads with person_id. This extra index is kept so that the
        // TableInfo block below, which lists it, matches the file.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_baby_celebrations_person_id` ON `baby_celebrations` (`person_id`)")
        // Each medication belongs to one person and cascades with that person. usage and
        // start_epoch_day are required, and every other descriptive column may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `medications` (`id` TEXT NOT NULL, `person_id` TEXT NOT NULL, `name` TEXT NOT NULL, `dose` TEXT, `spec` TEXT, `meal` TEXT, `usage` TEXT NOT NULL, `course_days` INTEGER, `start_epoch_day` INTEGER NOT NULL, `purpose` TEXT, `note` TEXT, `refill_epoch_day` INTEGER, `stopped_epoch_day` INTEGER, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_medications_person_id` ON `medications` (`person_id`)")
        // Stores each minute_of_day at most once per medication through the composite key.
        // Deleting a medication removes its times.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `medication_times` (`medication_id` TEXT NOT NULL, `minute_of_day` INTEGER NOT NULL, PRIMARY KEY(`medication_id`, `minute_of_day`), FOREIGN KEY(`medication_id`) REFERENCES `medications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_medication_times_medication_id` ON `medication_times` (`medication_id`)")
        // One settings row per person, keyed by person_id and deleted with the person.
        // course_refill_enabled must be set, while on_time_enabled may be NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `medication_person_prefs` (`person_id` TEXT NOT NULL, `course_refill_enabled` INTEGER NOT NULL, `on_time_enabled` INTEGER, PRIMARY KEY(`person_id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Questions belong to one person and are deleted with that person. text and keep are both
        // required.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `call_questions` (`id` TEXT NOT NULL, `person_id` TEXT NOT NULL, `text` TEXT NOT NULL, `keep` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`person_id`) REFERENCES `persons`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_call_questions_person_id` ON `call_questions` (`person_id`)")
        // Room's own bookkeeping table. It is not an entity, so it is not dropped, validated,
        // tracked or cleared by the methods below.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, so running this again overwrites the
        // stored hash instead of adding a second row. Room reads this hash on later opens and
        // compares it with the delegate's identity hash.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a4132ad073a607af5ab30029590d49d7')")
      }

      // Drops each entity table by name, and IF EXISTS skips any table that is missing. Dropping a
      // table also removes its indices. room_master_table is not in this list and survives.
      public override fun dropAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `persons`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `phone_numbers`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `relationships`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `important_dates`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reminder_preferences`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reminder_offsets`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `custom_titles`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `family_tasks`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `family_task_offsets`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `contact_logs`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `contact_plans`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `person_facts`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `spouse_pairing`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tap_person_map`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tap_device`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `person_alias`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `home_visit_plans`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `home_visit_members`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `pregnancies`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `pregnancy_babies`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `checklists`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `checklist_items`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `baby_celebrations`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `medications`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `medication_times`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `medication_person_prefs`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `call_questions`")
      }

      // No extra step runs after creation: the whole schema comes from createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after creation, migration or validation has finished.
      public override fun onOpen(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON")
        // Sets up the invalidation tracker on this connection so that writes to the tables listed
        // in createInvalidationTracker reach observing queries.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any FTS sync triggers Room has installed before migration statements run. No
        // table here is an FTS table, so the shadow-table map below is empty.
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration, so any extra data repair has to happen inside the
      // migrations themselves.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks each table in turn: it builds the expected TableInfo from columns, foreign keys and
      // indices, reads the live one with TableInfo.read, and compares the two. It returns at the
      // first table that differs, so a file with several broken tables reports only the earliest
      // one in this order. It returns success only when every table matches.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // TableInfo.Column takes the name, the declared type, whether the column is NOT NULL, its
        // position in the primary key (0 when it is not part of the key), its default value, and
        // where the expectation came from. Here id is TEXT, NOT NULL and key position 1, which
        // matches PRIMARY KEY(`id`) in createAllTables.
        val _columnsPersons: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPersons.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("gender", TableInfo.Column("gender", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("avatar_path", TableInfo.Column("avatar_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("living_status", TableInfo.Column("living_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("is_self", TableInfo.Column("is_self", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("sibling_rank", TableInfo.Column("sibling_rank", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersons.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // persons references no other table, so its foreign-key set stays empty.
        val _foreignKeysPersons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPersons: MutableSet<TableInfo.Index> = mutableSetOf()
        // TableInfo.Index takes the index name, whether it is unique, its columns in order and one
        // sort order per column. false and ASC here match the plain CREATE INDEX on name.
        _indicesPersons.add(TableInfo.Index("index_persons_name", false, listOf("name"),
            listOf("ASC")))
        _indicesPersons.add(TableInfo.Index("index_persons_is_self", false, listOf("is_self"),
            listOf("ASC")))
        // Collects the expected columns, foreign keys and indices under the table name that will
        // be compared with the live file.
        val _infoPersons: TableInfo = TableInfo("persons", _columnsPersons, _foreignKeysPersons,
            _indicesPersons)
        // Reads the actual definition of persons from the open connection.
        val _existingPersons: TableInfo = TableInfo.read(connection, "persons")
        // Any difference in the compared parts of a column, key or index counts as a mismatch and
        // stops the check here.
        if (!_infoPersons.equals(_existingPersons)) {
          // The message names the table and its entity class, then prints the expected and found
          // TableInfo, so the failing part can be spotted by comparing the two dumps.
          return RoomOpenDelegate.ValidationResult(false, """
              |persons(io.github.ixveren.jiarenxia.data.db.PersonEntity).
              | Expected:
              |""".trimMargin() + _infoPersons + """
              |
              | Found:
              |""".trimMargin() + _existingPersons)
        }
        // The nullable flags here must mirror the DDL: note is false (nullable) and the rest are
        // true, just as only note lacks NOT NULL in createAllTables.
        val _columnsPhoneNumbers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPhoneNumbers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("person_id", TableInfo.Column("person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("number", TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("is_primary", TableInfo.Column("is_primary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoneNumbers.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhoneNumbers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // TableInfo.ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns. So "CASCADE", "NO ACTION" matches
        // ON UPDATE NO ACTION ON DELETE CASCADE, even though the SQL writes them in the opposite
        // order.
        _foreignKeysPhoneNumbers.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesPhoneNumbers: MutableSet<TableInfo.Index> = mutableSetOf()
        // true marks the index unique, which matches CREATE UNIQUE INDEX. Each of the two columns
        // gets its own ASC entry.
        _indicesPhoneNumbers.add(TableInfo.Index("index_phone_numbers_person_id_number", true,
            listOf("person_id", "number"), listOf("ASC", "ASC")))
        _indicesPhoneNumbers.add(TableInfo.Index("index_phone_numbers_number", false,
            listOf("number"), listOf("ASC")))
        _indicesPhoneNumbers.add(TableInfo.Index("index_phone_numbers_person_id_status", false,
            listOf("person_id", "status"), listOf("ASC", "ASC")))
        val _infoPhoneNumbers: TableInfo = TableInfo("phone_numbers", _columnsPhoneNumbers,
            _foreignKeysPhoneNumbers, _indicesPhoneNumbers)
        val _existingPhoneNumbers: TableInfo = TableInfo.read(connection, "phone_numbers")
        if (!_infoPhoneNumbers.equals(_existingPhoneNumbers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |phone_numbers(io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity).
              | Expected:
              |""".trimMargin() + _infoPhoneNumbers + """
              |
              | Found:
              |""".trimMargin() + _existingPhoneNumbers)
        }
        // relationships lists two foreign keys to persons, one for each end. Both must be present
        // for the set comparison to match.
        val _columnsRelationships: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRelationships.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRelationships.put("source_person_id", TableInfo.Column("source_person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRelationships.put("target_person_id", TableInfo.Column("target_person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRelationships.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRelationships.put("relative_age_order", TableInfo.Column("relative_age_order", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRelationships.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRelationships.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRelationships: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysRelationships.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("source_person_id"), listOf("id")))
        _foreignKeysRelationships.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("target_person_id"), listOf("id")))
        val _indicesRelationships: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique triple index needs three sort-order entries, one for each of its three
        // columns.
        _indicesRelationships.add(TableInfo.Index("index_relationships_source_person_id_target_person_id_type",
            true, listOf("source_person_id", "target_person_id", "type"), listOf("ASC", "ASC",
            "ASC")))
        _indicesRelationships.add(TableInfo.Index("index_relationships_target_person_id", false,
            listOf("target_person_id"), listOf("ASC")))
        _indicesRelationships.add(TableInfo.Index("index_relationships_type", false,
            listOf("type"), listOf("ASC")))
        val _infoRelationships: TableInfo = TableInfo("relationships", _columnsRelationships,
            _foreignKeysRelationships, _indicesRelationships)
        val _existingRelationships: TableInfo = TableInfo.read(connection, "relationships")
        if (!_infoRelationships.equals(_existingRelationships)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |relationships(io.github.ixveren.jiarenxia.data.db.RelationshipEntity).
              | Expected:
              |""".trimMargin() + _infoRelationships + """
              |
              | Found:
              |""".trimMargin() + _existingRelationships)
        }
        // important_dates has the only column in this schema with a default value. Every other
        // column passes null as its default.
        val _columnsImportantDates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsImportantDates.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("person_id", TableInfo.Column("person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("month", TableInfo.Column("month", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("day", TableInfo.Column("day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("calendar_type", TableInfo.Column("calendar_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is given as the string "0", to match DEFAULT 0 in the CREATE statement.
        // Changing one without the other makes this check fail.
        _columnsImportantDates.put("is_leap_month", TableInfo.Column("is_leap_month", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImportantDates.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysImportantDates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysImportantDates.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesImportantDates: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesImportantDates.add(TableInfo.Index("index_important_dates_person_id_type", true,
            listOf("person_id", "type"), listOf("ASC", "ASC")))
        _indicesImportantDates.add(TableInfo.Index("index_important_dates_month_day", false,
            listOf("month", "day"), listOf("ASC", "ASC")))
        val _infoImportantDates: TableInfo = TableInfo("important_dates", _columnsImportantDates,
            _foreignKeysImportantDates, _indicesImportantDates)
        val _existingImportantDates: TableInfo = TableInfo.read(connection, "important_dates")
        if (!_infoImportantDates.equals(_existingImportantDates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |important_dates(io.github.ixveren.jiarenxia.data.db.ImportantDateEntity).
              | Expected:
              |""".trimMargin() + _infoImportantDates + """
              |
              | Found:
              |""".trimMargin() + _existingImportantDates)
        }
        // The expected foreign key points at important_dates rather than persons. This is the
        // middle link of the person to date to preference to offset cascade chain.
        val _columnsReminderPreferences: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReminderPreferences.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderPreferences.put("important_date_id", TableInfo.Column("important_date_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderPreferences.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderPreferences.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderPreferences.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReminderPreferences: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysReminderPreferences.add(TableInfo.ForeignKey("important_dates", "CASCADE",
            "NO ACTION", listOf("important_date_id"), listOf("id")))
        val _indicesReminderPreferences: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReminderPreferences.add(TableInfo.Index("index_reminder_preferences_important_date_id",
            true, listOf("important_date_id"), listOf("ASC")))
        val _infoReminderPreferences: TableInfo = TableInfo("reminder_preferences",
            _columnsReminderPreferences, _foreignKeysReminderPreferences,
            _indicesReminderPreferences)
        val _existingReminderPreferences: TableInfo = TableInfo.read(connection,
            "reminder_preferences")
        if (!_infoReminderPreferences.equals(_existingReminderPreferences)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reminder_preferences(io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity).
              | Expected:
              |""".trimMargin() + _infoReminderPreferences + """
              |
              | Found:
              |""".trimMargin() + _existingReminderPreferences)
        }
        // Expects the unique pair index on reminder_preference_id and days_before, which enforces
        // one row for each offset value per preference.
        val _columnsReminderOffsets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReminderOffsets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderOffsets.put("reminder_preference_id", TableInfo.Column("reminder_preference_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderOffsets.put("days_before", TableInfo.Column("days_before", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReminderOffsets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysReminderOffsets.add(TableInfo.ForeignKey("reminder_preferences", "CASCADE",
            "NO ACTION", listOf("reminder_preference_id"), listOf("id")))
        val _indicesReminderOffsets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReminderOffsets.add(TableInfo.Index("index_reminder_offsets_reminder_preference_id_days_before",
            true, listOf("reminder_preference_id", "days_before"), listOf("ASC", "ASC")))
        val _infoReminderOffsets: TableInfo = TableInfo("reminder_offsets", _columnsReminderOffsets,
            _foreignKeysReminderOffsets, _indicesReminderOffsets)
        val _existingReminderOffsets: TableInfo = TableInfo.read(connection, "reminder_offsets")
        if (!_infoReminderOffsets.equals(_existingReminderOffsets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reminder_offsets(io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity).
              | Expected:
              |""".trimMargin() + _infoReminderOffsets + """
              |
              | Found:
              |""".trimMargin() + _existingReminderOffsets)
        }
        // Two foreign keys to persons, for observer and target, and a unique index on the ordered
        // pair. The non-unique index covers target-only lookups.
        val _columnsCustomTitles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCustomTitles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomTitles.put("observer_person_id", TableInfo.Column("observer_person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomTitles.put("target_person_id", TableInfo.Column("target_person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomTitles.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomTitles.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomTitles.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomTitles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCustomTitles.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("observer_person_id"), listOf("id")))
        _foreignKeysCustomTitles.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("target_person_id"), listOf("id")))
        val _indicesCustomTitles: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCustomTitles.add(TableInfo.Index("index_custom_titles_observer_person_id_target_person_id",
            true, listOf("observer_person_id", "target_person_id"), listOf("ASC", "ASC")))
        _indicesCustomTitles.add(TableInfo.Index("index_custom_titles_target_person_id", false,
            listOf("target_person_id"), listOf("ASC")))
        val _infoCustomTitles: TableInfo = TableInfo("custom_titles", _columnsCustomTitles,
            _foreignKeysCustomTitles, _indicesCustomTitles)
        val _existingCustomTitles: TableInfo = TableInfo.read(connection, "custom_titles")
        if (!_infoCustomTitles.equals(_existingCustomTitles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |custom_titles(io.github.ixveren.jiarenxia.data.db.CustomTitleEntity).
              | Expected:
              |""".trimMargin() + _infoCustomTitles + """
              |
              | Found:
              |""".trimMargin() + _existingCustomTitles)
        }
        // Only person_id has an expected foreign key. pregnancy_id appears as a nullable column
        // and in an index, but has no ForeignKey entry, which matches the DDL.
        val _columnsFamilyTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFamilyTasks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("person_id", TableInfo.Column("person_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("anchor_epoch_day", TableInfo.Column("anchor_epoch_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("repeat", TableInfo.Column("repeat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("period_index", TableInfo.Column("period_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("last_done_epoch_day", TableInfo.Column("last_done_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("done", TableInfo.Column("done", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("amount_fen", TableInfo.Column("amount_fen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("remind_minutes", TableInfo.Column("remind_minutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("pregnancy_id", TableInfo.Column("pregnancy_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTasks.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFamilyTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFamilyTasks.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesFamilyTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFamilyTasks.add(TableInfo.Index("index_family_tasks_person_id", false,
            listOf("person_id"), listOf("ASC")))
        _indicesFamilyTasks.add(TableInfo.Index("index_family_tasks_pregnancy_id", false,
            listOf("pregnancy_id"), listOf("ASC")))
        val _infoFamilyTasks: TableInfo = TableInfo("family_tasks", _columnsFamilyTasks,
            _foreignKeysFamilyTasks, _indicesFamilyTasks)
        val _existingFamilyTasks: TableInfo = TableInfo.read(connection, "family_tasks")
        if (!_infoFamilyTasks.equals(_existingFamilyTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |family_tasks(io.github.ixveren.jiarenxia.data.db.FamilyTaskEntity).
              | Expected:
              |""".trimMargin() + _infoFamilyTasks + """
              |
              | Found:
              |""".trimMargin() + _existingFamilyTasks)
        }
        // Offsets expect a cascade foreign key to family_tasks and a unique index on task_id and
        // days_before.
        val _columnsFamilyTaskOffsets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFamilyTaskOffsets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTaskOffsets.put("task_id", TableInfo.Column("task_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFamilyTaskOffsets.put("days_before", TableInfo.Column("days_before", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFamilyTaskOffsets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFamilyTaskOffsets.add(TableInfo.ForeignKey("family_tasks", "CASCADE",
            "NO ACTION", listOf("task_id"), listOf("id")))
        val _indicesFamilyTaskOffsets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFamilyTaskOffsets.add(TableInfo.Index("index_family_task_offsets_task_id_days_before",
            true, listOf("task_id", "days_before"), listOf("ASC", "ASC")))
        val _infoFamilyTaskOffsets: TableInfo = TableInfo("family_task_offsets",
            _columnsFamilyTaskOffsets, _foreignKeysFamilyTaskOffsets, _indicesFamilyTaskOffsets)
        val _existingFamilyTaskOffsets: TableInfo = TableInfo.read(connection, "family_task_offsets")
        if (!_infoFamilyTaskOffsets.equals(_existingFamilyTaskOffsets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |family_task_offsets(io.github.ixveren.jiarenxia.data.db.FamilyTaskOffsetEntity).
              | Expected:
              |""".trimMargin() + _infoFamilyTaskOffsets + """
              |
              | Found:
              |""".trimMargin() + _existingFamilyTaskOffsets)
        }
        // Expects the composite index on person_id and at_millis in that column order. The order
        // is part of what is compared.
        val _columnsContactLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContactLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactLogs.put("person_id", TableInfo.Column("person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactLogs.put("at_millis", TableInfo.Column("at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactLogs.put("method", TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactLogs.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactLogs.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContactLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysContactLogs.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesContactLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesContactLogs.add(TableInfo.Index("index_contact_logs_person_id_at_millis", false,
            listOf("person_id", "at_millis"), listOf("ASC", "ASC")))
        val _infoContactLogs: TableInfo = TableInfo("contact_logs", _columnsContactLogs,
            _foreignKeysContactLogs, _indicesContactLogs)
        val _existingContactLogs: TableInfo = TableInfo.read(connection, "contact_logs")
        if (!_infoContactLogs.equals(_existingContactLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |contact_logs(io.github.ixveren.jiarenxia.data.db.ContactLogEntity).
              | Expected:
              |""".trimMargin() + _infoContactLogs + """
              |
              | Found:
              |""".trimMargin() + _existingContactLogs)
        }
        // person_id has primary-key position 1, so it is both the key and the foreign key. The
        // index set stays empty because the primary key needs no named index.
        val _columnsContactPlans: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContactPlans.put("person_id", TableInfo.Column("person_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactPlans.put("interval_days", TableInfo.Column("interval_days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactPlans.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContactPlans.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContactPlans: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysContactPlans.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesContactPlans: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoContactPlans: TableInfo = TableInfo("contact_plans", _columnsContactPlans,
            _foreignKeysContactPlans, _indicesContactPlans)
        val _existingContactPlans: TableInfo = TableInfo.read(connection, "contact_plans")
        if (!_infoContactPlans.equals(_existingContactPlans)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |contact_plans(io.github.ixveren.jiarenxia.data.db.ContactPlanEntity).
              | Expected:
              |""".trimMargin() + _infoContactPlans + """
              |
              | Found:
              |""".trimMargin() + _existingContactPlans)
        }
        // person_facts has one cascade foreign key and a single-column index on person_id. label
        // is the only nullable text column besides none other in the key path.
        val _columnsPersonFacts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPersonFacts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonFacts.put("person_id", TableInfo.Column("person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonFacts.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonFacts.put("label", TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonFacts.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonFacts.put("recorded_epoch_day", TableInfo.Column("recorded_epoch_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonFacts.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonFacts.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPersonFacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPersonFacts.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesPersonFacts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPersonFacts.add(TableInfo.Index("index_person_facts_person_id", false,
            listOf("person_id"), listOf("ASC")))
        val _infoPersonFacts: TableInfo = TableInfo("person_facts", _columnsPersonFacts,
            _foreignKeysPersonFacts, _indicesPersonFacts)
        val _existingPersonFacts: TableInfo = TableInfo.read(connection, "person_facts")
        if (!_infoPersonFacts.equals(_existingPersonFacts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |person_facts(io.github.ixveren.jiarenxia.data.db.PersonFactEntity).
              | Expected:
              |""".trimMargin() + _infoPersonFacts + """
              |
              | Found:
              |""".trimMargin() + _existingPersonFacts)
        }
        // The INTEGER primary key id has key position 1. Only local_spouse_id carries a foreign
        // key.
        val _columnsSpousePairing: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSpousePairing.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("pairing_id", TableInfo.Column("pairing_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("peer_self_id", TableInfo.Column("peer_self_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("local_spouse_id", TableInfo.Column("local_spouse_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("peer_name", TableInfo.Column("peer_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("last_session_id", TableInfo.Column("last_session_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("last_payload_sha", TableInfo.Column("last_payload_sha", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("last_role_reader", TableInfo.Column("last_role_reader", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpousePairing.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSpousePairing: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysSpousePairing.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("local_spouse_id"), listOf("id")))
        val _indicesSpousePairing: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSpousePairing.add(TableInfo.Index("index_spouse_pairing_local_spouse_id", false,
            listOf("local_spouse_id"), listOf("ASC")))
        val _infoSpousePairing: TableInfo = TableInfo("spouse_pairing", _columnsSpousePairing,
            _foreignKeysSpousePairing, _indicesSpousePairing)
        val _existingSpousePairing: TableInfo = TableInfo.read(connection, "spouse_pairing")
        if (!_infoSpousePairing.equals(_existingSpousePairing)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |spouse_pairing(io.github.ixveren.jiarenxia.data.db.SpousePairingEntity).
              | Expected:
              |""".trimMargin() + _infoSpousePairing + """
              |
              | Found:
              |""".trimMargin() + _existingSpousePairing)
        }
        // remote_person_id is the key, at position 1. local_person_id is indexed without
        // uniqueness and cascades from persons.
        val _columnsTapPersonMap: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTapPersonMap.put("remote_person_id", TableInfo.Column("remote_person_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTapPersonMap.put("local_person_id", TableInfo.Column("local_person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTapPersonMap: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTapPersonMap.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("local_person_id"), listOf("id")))
        val _indicesTapPersonMap: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTapPersonMap.add(TableInfo.Index("index_tap_person_map_local_person_id", false,
            listOf("local_person_id"), listOf("ASC")))
        val _infoTapPersonMap: TableInfo = TableInfo("tap_person_map", _columnsTapPersonMap,
            _foreignKeysTapPersonMap, _indicesTapPersonMap)
        val _existingTapPersonMap: TableInfo = TableInfo.read(connection, "tap_person_map")
        if (!_infoTapPersonMap.equals(_existingTapPersonMap)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tap_person_map(io.github.ixveren.jiarenxia.data.db.TapPersonMapEntity).
              | Expected:
              |""".trimMargin() + _infoTapPersonMap + """
              |
              | Found:
              |""".trimMargin() + _existingTapPersonMap)
        }
        // Both sets stay empty: tap_device has neither foreign keys nor indices, only an INTEGER
        // key and a nullable role_reader.
        val _columnsTapDevice: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTapDevice.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTapDevice.put("role_reader", TableInfo.Column("role_reader", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTapDevice: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTapDevice: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTapDevice: TableInfo = TableInfo("tap_device", _columnsTapDevice,
            _foreignKeysTapDevice, _indicesTapDevice)
        val _existingTapDevice: TableInfo = TableInfo.read(connection, "tap_device")
        if (!_infoTapDevice.equals(_existingTapDevice)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tap_device(io.github.ixveren.jiarenxia.data.db.TapDeviceEntity).
              | Expected:
              |""".trimMargin() + _infoTapDevice + """
              |
              | Found:
              |""".trimMargin() + _existingTapDevice)
        }
        // Same layout as tap_person_map, plus a NOT NULL created_at column.
        val _columnsPersonAlias: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPersonAlias.put("remote_person_id", TableInfo.Column("remote_person_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonAlias.put("local_person_id", TableInfo.Column("local_person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPersonAlias.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPersonAlias: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPersonAlias.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("local_person_id"), listOf("id")))
        val _indicesPersonAlias: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPersonAlias.add(TableInfo.Index("index_person_alias_local_person_id", false,
            listOf("local_person_id"), listOf("ASC")))
        val _infoPersonAlias: TableInfo = TableInfo("person_alias", _columnsPersonAlias,
            _foreignKeysPersonAlias, _indicesPersonAlias)
        val _existingPersonAlias: TableInfo = TableInfo.read(connection, "person_alias")
        if (!_infoPersonAlias.equals(_existingPersonAlias)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |person_alias(io.github.ixveren.jiarenxia.data.db.PersonAliasEntity).
              | Expected:
              |""".trimMargin() + _infoPersonAlias + """
              |
              | Found:
              |""".trimMargin() + _existingPersonAlias)
        }
        // home_visit_plans has no foreign keys or indices. Only its members table points back at
        // it.
        val _columnsHomeVisitPlans: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeVisitPlans.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeVisitPlans.put("interval_days", TableInfo.Column("interval_days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeVisitPlans.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeVisitPlans.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeVisitPlans: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHomeVisitPlans: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHomeVisitPlans: TableInfo = TableInfo("home_visit_plans", _columnsHomeVisitPlans,
            _foreignKeysHomeVisitPlans, _indicesHomeVisitPlans)
        val _existingHomeVisitPlans: TableInfo = TableInfo.read(connection, "home_visit_plans")
        if (!_infoHomeVisitPlans.equals(_existingHomeVisitPlans)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_visit_plans(io.github.ixveren.jiarenxia.data.db.HomeVisitPlanEntity).
              | Expected:
              |""".trimMargin() + _infoHomeVisitPlans + """
              |
              | Found:
              |""".trimMargin() + _existingHomeVisitPlans)
        }
        // Key positions 1 and 2 give the composite key's column order. They must match PRIMARY
        // KEY(`plan_id`, `person_id`), so swapping the numbers or the DDL order fails the check.
        val _columnsHomeVisitMembers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHomeVisitMembers.put("plan_id", TableInfo.Column("plan_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHomeVisitMembers.put("person_id", TableInfo.Column("person_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHomeVisitMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysHomeVisitMembers.add(TableInfo.ForeignKey("home_visit_plans", "CASCADE",
            "NO ACTION", listOf("plan_id"), listOf("id")))
        _foreignKeysHomeVisitMembers.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesHomeVisitMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHomeVisitMembers.add(TableInfo.Index("index_home_visit_members_person_id", false,
            listOf("person_id"), listOf("ASC")))
        val _infoHomeVisitMembers: TableInfo = TableInfo("home_visit_members",
            _columnsHomeVisitMembers, _foreignKeysHomeVisitMembers, _indicesHomeVisitMembers)
        val _existingHomeVisitMembers: TableInfo = TableInfo.read(connection, "home_visit_members")
        if (!_infoHomeVisitMembers.equals(_existingHomeVisitMembers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |home_visit_members(io.github.ixveren.jiarenxia.data.db.HomeVisitMemberEntity).
              | Expected:
              |""".trimMargin() + _infoHomeVisitMembers + """
              |
              | Found:
              |""".trimMargin() + _existingHomeVisitMembers)
        }
        // Only person_id is linked. lmp_epoch_day and ended_epoch_day are expected nullable,
        // matching the DDL.
        val _columnsPregnancies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPregnancies.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancies.put("person_id", TableInfo.Column("person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancies.put("due_epoch_day", TableInfo.Column("due_epoch_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancies.put("lmp_epoch_day", TableInfo.Column("lmp_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancies.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancies.put("ended_epoch_day", TableInfo.Column("ended_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancies.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancies.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPregnancies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPregnancies.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesPregnancies: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPregnancies.add(TableInfo.Index("index_pregnancies_person_id", false,
            listOf("person_id"), listOf("ASC")))
        val _infoPregnancies: TableInfo = TableInfo("pregnancies", _columnsPregnancies,
            _foreignKeysPregnancies, _indicesPregnancies)
        val _existingPregnancies: TableInfo = TableInfo.read(connection, "pregnancies")
        if (!_infoPregnancies.equals(_existingPregnancies)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pregnancies(io.github.ixveren.jiarenxia.data.db.PregnancyEntity).
              | Expected:
              |""".trimMargin() + _infoPregnancies + """
              |
              | Found:
              |""".trimMargin() + _existingPregnancies)
        }
        // Composite key with pregnancy_id first and baby_person_id second. Both columns carry
        // their own cascade foreign key.
        val _columnsPregnancyBabies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPregnancyBabies.put("pregnancy_id", TableInfo.Column("pregnancy_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancyBabies.put("baby_person_id", TableInfo.Column("baby_person_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancyBabies.put("birth_minute", TableInfo.Column("birth_minute", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPregnancyBabies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPregnancyBabies.add(TableInfo.ForeignKey("pregnancies", "CASCADE",
            "NO ACTION", listOf("pregnancy_id"), listOf("id")))
        _foreignKeysPregnancyBabies.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("baby_person_id"), listOf("id")))
        val _indicesPregnancyBabies: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPregnancyBabies.add(TableInfo.Index("index_pregnancy_babies_baby_person_id", false,
            listOf("baby_person_id"), listOf("ASC")))
        val _infoPregnancyBabies: TableInfo = TableInfo("pregnancy_babies",
            _columnsPregnancyBabies, _foreignKeysPregnancyBabies, _indicesPregnancyBabies)
        val _existingPregnancyBabies: TableInfo = TableInfo.read(connection, "pregnancy_babies")
        if (!_infoPregnancyBabies.equals(_existingPregnancyBabies)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pregnancy_babies(io.github.ixveren.jiarenxia.data.db.PregnancyBabyEntity).
              | Expected:
              |""".trimMargin() + _infoPregnancyBabies + """
              |
              | Found:
              |""".trimMargin() + _existingPregnancyBabies)
        }
        // Checklists expect two foreign keys with different delete actions, so the person rule and
        // the pregnancy rule are each checked.
        val _columnsChecklists: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChecklists.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklists.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklists.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklists.put("person_id", TableInfo.Column("person_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklists.put("pregnancy_id", TableInfo.Column("pregnancy_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklists.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklists.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChecklists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysChecklists.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        // "SET NULL" as the ON DELETE action matches the DDL. It only works because pregnancy_id
        // is nullable; under a NOT NULL column, deleting the pregnancy would fail.
        _foreignKeysChecklists.add(TableInfo.ForeignKey("pregnancies", "SET NULL", "NO ACTION",
            listOf("pregnancy_id"), listOf("id")))
        val _indicesChecklists: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChecklists.add(TableInfo.Index("index_checklists_person_id", false,
            listOf("person_id"), listOf("ASC")))
        _indicesChecklists.add(TableInfo.Index("index_checklists_pregnancy_id", false,
            listOf("pregnancy_id"), listOf("ASC")))
        val _infoChecklists: TableInfo = TableInfo("checklists", _columnsChecklists,
            _foreignKeysChecklists, _indicesChecklists)
        val _existingChecklists: TableInfo = TableInfo.read(connection, "checklists")
        if (!_infoChecklists.equals(_existingChecklists)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |checklists(io.github.ixveren.jiarenxia.data.db.ChecklistEntity).
              | Expected:
              |""".trimMargin() + _infoChecklists + """
              |
              | Found:
              |""".trimMargin() + _existingChecklists)
        }
        // Checklist items expect foreign keys to checklists and to persons, but none for task_id.
        val _columnsChecklistItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChecklistItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("checklist_id", TableInfo.Column("checklist_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("group_name", TableInfo.Column("group_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("checked", TableInfo.Column("checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("person_id", TableInfo.Column("person_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("task_id", TableInfo.Column("task_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChecklistItems.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChecklistItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysChecklistItems.add(TableInfo.ForeignKey("checklists", "CASCADE", "NO ACTION",
            listOf("checklist_id"), listOf("id")))
        _foreignKeysChecklistItems.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesChecklistItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChecklistItems.add(TableInfo.Index("index_checklist_items_checklist_id", false,
            listOf("checklist_id"), listOf("ASC")))
        _indicesChecklistItems.add(TableInfo.Index("index_checklist_items_person_id", false,
            listOf("person_id"), listOf("ASC")))
        // task_id is indexed but has no entry in the foreign-key set above, which matches the DDL.
        _indicesChecklistItems.add(TableInfo.Index("index_checklist_items_task_id", false,
            listOf("task_id"), listOf("ASC")))
        val _infoChecklistItems: TableInfo = TableInfo("checklist_items", _columnsChecklistItems,
            _foreignKeysChecklistItems, _indicesChecklistItems)
        val _existingChecklistItems: TableInfo = TableInfo.read(connection, "checklist_items")
        if (!_infoChecklistItems.equals(_existingChecklistItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |checklist_items(io.github.ixveren.jiarenxia.data.db.ChecklistItemEntity).
              | Expected:
              |""".trimMargin() + _infoChecklistItems + """
              |
              | Found:
              |""".trimMargin() + _existingChecklistItems)
        }
        // Composite key person_id then kind, plus a separate non-unique index on person_id. Both
        // are part of the comparison.
        val _columnsBabyCelebrations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBabyCelebrations.put("person_id", TableInfo.Column("person_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBabyCelebrations.put("kind", TableInfo.Column("kind", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBabyCelebrations.put("epoch_day", TableInfo.Column("epoch_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBabyCelebrations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysBabyCelebrations.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesBabyCelebrations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBabyCelebrations.add(TableInfo.Index("index_baby_celebrations_person_id", false,
            listOf("person_id"), listOf("ASC")))
        val _infoBabyCelebrations: TableInfo = TableInfo("baby_celebrations",
            _columnsBabyCelebrations, _foreignKeysBabyCelebrations, _indicesBabyCelebrations)
        val _existingBabyCelebrations: TableInfo = TableInfo.read(connection, "baby_celebrations")
        if (!_infoBabyCelebrations.equals(_existingBabyCelebrations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |baby_celebrations(io.github.ixveren.jiarenxia.data.db.BabyCelebrationEntity).
              | Expected:
              |""".trimMargin() + _infoBabyCelebrations + """
              |
              | Found:
              |""".trimMargin() + _existingBabyCelebrations)
        }
        // Expects the nullable flags of medications exactly: only id, person_id, name, usage,
        // start_epoch_day, created_at and updated_at are NOT NULL.
        val _columnsMedications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMedications.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("person_id", TableInfo.Column("person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("dose", TableInfo.Column("dose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("spec", TableInfo.Column("spec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("meal", TableInfo.Column("meal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("usage", TableInfo.Column("usage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("course_days", TableInfo.Column("course_days", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("start_epoch_day", TableInfo.Column("start_epoch_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("purpose", TableInfo.Column("purpose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("refill_epoch_day", TableInfo.Column("refill_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("stopped_epoch_day", TableInfo.Column("stopped_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysMedications.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesMedications: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMedications.add(TableInfo.Index("index_medications_person_id", false,
            listOf("person_id"), listOf("ASC")))
        val _infoMedications: TableInfo = TableInfo("medications", _columnsMedications,
            _foreignKeysMedications, _indicesMedications)
        val _existingMedications: TableInfo = TableInfo.read(connection, "medications")
        if (!_infoMedications.equals(_existingMedications)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |medications(io.github.ixveren.jiarenxia.data.db.MedicationEntity).
              | Expected:
              |""".trimMargin() + _infoMedications + """
              |
              | Found:
              |""".trimMargin() + _existingMedications)
        }
        // The composite key is medication_id then minute_of_day. The separate index on
        // medication_id is expected as well.
        val _columnsMedicationTimes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMedicationTimes.put("medication_id", TableInfo.Column("medication_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicationTimes.put("minute_of_day", TableInfo.Column("minute_of_day", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedicationTimes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysMedicationTimes.add(TableInfo.ForeignKey("medications", "CASCADE", "NO ACTION",
            listOf("medication_id"), listOf("id")))
        val _indicesMedicationTimes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMedicationTimes.add(TableInfo.Index("index_medication_times_medication_id", false,
            listOf("medication_id"), listOf("ASC")))
        val _infoMedicationTimes: TableInfo = TableInfo("medication_times",
            _columnsMedicationTimes, _foreignKeysMedicationTimes, _indicesMedicationTimes)
        val _existingMedicationTimes: TableInfo = TableInfo.read(connection, "medication_times")
        if (!_infoMedicationTimes.equals(_existingMedicationTimes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |medication_times(io.github.ixveren.jiarenxia.data.db.MedicationTimeEntity).
              | Expected:
              |""".trimMargin() + _infoMedicationTimes + """
              |
              | Found:
              |""".trimMargin() + _existingMedicationTimes)
        }
        // person_id is both the key and the cascade foreign key. The index set is empty.
        val _columnsMedicationPersonPrefs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMedicationPersonPrefs.put("person_id", TableInfo.Column("person_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicationPersonPrefs.put("course_refill_enabled", TableInfo.Column("course_refill_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicationPersonPrefs.put("on_time_enabled", TableInfo.Column("on_time_enabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedicationPersonPrefs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysMedicationPersonPrefs.add(TableInfo.ForeignKey("persons", "CASCADE",
            "NO ACTION", listOf("person_id"), listOf("id")))
        val _indicesMedicationPersonPrefs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMedicationPersonPrefs: TableInfo = TableInfo("medication_person_prefs",
            _columnsMedicationPersonPrefs, _foreignKeysMedicationPersonPrefs,
            _indicesMedicationPersonPrefs)
        val _existingMedicationPersonPrefs: TableInfo = TableInfo.read(connection,
            "medication_person_prefs")
        if (!_infoMedicationPersonPrefs.equals(_existingMedicationPersonPrefs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |medication_person_prefs(io.github.ixveren.jiarenxia.data.db.MedicationPersonPrefsEntity).
              | Expected:
              |""".trimMargin() + _infoMedicationPersonPrefs + """
              |
              | Found:
              |""".trimMargin() + _existingMedicationPersonPrefs)
        }
        // call_questions expects one cascade foreign key and an index on person_id. It is the last
        // table checked.
        val _columnsCallQuestions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCallQuestions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallQuestions.put("person_id", TableInfo.Column("person_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallQuestions.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallQuestions.put("keep", TableInfo.Column("keep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallQuestions.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallQuestions.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCallQuestions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCallQuestions.add(TableInfo.ForeignKey("persons", "CASCADE", "NO ACTION",
            listOf("person_id"), listOf("id")))
        val _indicesCallQuestions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCallQuestions.add(TableInfo.Index("index_call_questions_person_id", false,
            listOf("person_id"), listOf("ASC")))
        val _infoCallQuestions: TableInfo = TableInfo("call_questions", _columnsCallQuestions,
            _foreignKeysCallQuestions, _indicesCallQuestions)
        val _existingCallQuestions: TableInfo = TableInfo.read(connection, "call_questions")
        if (!_infoCallQuestions.equals(_existingCallQuestions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |call_questions(io.github.ixveren.jiarenxia.data.db.CallQuestionEntity).
              | Expected:
              |""".trimMargin() + _infoCallQuestions + """
              |
              | Found:
              |""".trimMargin() + _existingCallQuestions)
        }
        // Reached only when every table matched. A null message means there is nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that tells observing queries when tables change. There are no FTS shadow
   * tables and no views, so both maps stay empty. Every entity table is named, so a write to any
   * of them can be observed; a table left out of this list would never notify its readers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "persons", "phone_numbers",
        "relationships", "important_dates", "reminder_preferences", "reminder_offsets",
        "custom_titles", "family_tasks", "family_task_offsets", "contact_logs", "contact_plans",
        "person_facts", "spouse_pairing", "tap_person_map", "tap_device", "person_alias",
        "home_visit_plans", "home_visit_members", "pregnancies", "pregnancy_babies", "checklists",
        "checklist_items", "baby_celebrations", "medications", "medication_times",
        "medication_person_prefs", "call_questions")
  }

  /**
   * Deletes every row from every entity table, keeping the tables themselves. true tells Room the
   * schema has foreign keys, so it handles them during the delete instead of failing on parent
   * rows that still have children.
   */
  public override fun clearAllTables() {
    super.performClear(true, "persons", "phone_numbers", "relationships", "important_dates",
        "reminder_preferences", "reminder_offsets", "custom_titles", "family_tasks",
        "family_task_offsets", "contact_logs", "contact_plans", "person_facts", "spouse_pairing",
        "tap_person_map", "tap_device", "person_alias", "home_visit_plans", "home_visit_members",
        "pregnancies", "pregnancy_babies", "checklists", "checklist_items", "baby_celebrations",
        "medications", "medication_times", "medication_person_prefs", "call_questions")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation reports. Room checks
   * these against the converters supplied when the database is built, so a DAO that needs a
   * converter nobody supplied is caught early rather than at query time.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PersonDao::class, PersonDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PhoneNumberDao::class, PhoneNumberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RelationshipDao::class, RelationshipDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ImportantDateDao::class, ImportantDateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReminderPreferenceDao::class,
        ReminderPreferenceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReminderOffsetDao::class,
        ReminderOffsetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CustomTitleDao::class, CustomTitleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FamilyTaskDao::class, FamilyTaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FamilyTaskOffsetDao::class,
        FamilyTaskOffsetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContactLogDao::class, ContactLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContactPlanDao::class, ContactPlanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PersonFactDao::class, PersonFactDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TapPairingDao::class, TapPairingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PersonAliasDao::class, PersonAliasDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HomeVisitPlanDao::class, HomeVisitPlanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HomeVisitMemberDao::class,
        HomeVisitMemberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PregnancyDao::class, PregnancyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PregnancyBabyDao::class, PregnancyBabyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChecklistDao::class, ChecklistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChecklistItemDao::class, ChecklistItemDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BabyCelebrationDao::class,
        BabyCelebrationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MedicationDao::class, MedicationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MedicationTimeDao::class,
        MedicationTimeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MedicationPersonPrefsDao::class,
        MedicationPersonPrefsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CallQuestionDao::class, CallQuestionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns no auto-migrations. Moving a file from an older version to 24 must use migrations
       * supplied when the database is built.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO from its field, so every call after the first
   * returns the same instance.
   */
  public override fun personDao(): PersonDao = _personDao.value

  public override fun phoneNumberDao(): PhoneNumberDao = _phoneNumberDao.value

  public override fun relationshipDao(): RelationshipDao = _relationshipDao.value

  public override fun importantDateDao(): ImportantDateDao = _importantDateDao.value

  public override fun reminderPreferenceDao(): ReminderPreferenceDao = _reminderPreferenceDao.value

  public override fun reminderOffsetDao(): ReminderOffsetDao = _reminderOffsetDao.value

  public override fun customTitleDao(): CustomTitleDao = _customTitleDao.value

  public override fun familyTaskDao(): FamilyTaskDao = _familyTaskDao.value

  public override fun familyTaskOffsetDao(): FamilyTaskOffsetDao = _familyTaskOffsetDao.value

  public override fun contactLogDao(): ContactLogDao = _contactLogDao.value

  public override fun contactPlanDao(): ContactPlanDao = _contactPlanDao.value

  public override fun personFactDao(): PersonFactDao = _personFactDao.value

  public override fun tapPairingDao(): TapPairingDao = _tapPairingDao.value

  public override fun personAliasDao(): PersonAliasDao = _personAliasDao.value

  public override fun homeVisitPlanDao(): HomeVisitPlanDao = _homeVisitPlanDao.value

  public override fun homeVisitMemberDao(): HomeVisitMemberDao = _homeVisitMemberDao.value

  public override fun pregnancyDao(): PregnancyDao = _pregnancyDao.value

  public override fun pregnancyBabyDao(): PregnancyBabyDao = _pregnancyBabyDao.value

  public override fun checklistDao(): ChecklistDao = _checklistDao.value

  public override fun checklistItemDao(): ChecklistItemDao = _checklistItemDao.value

  public override fun babyCelebrationDao(): BabyCelebrationDao = _babyCelebrationDao.value

  public override fun medicationDao(): MedicationDao = _medicationDao.value

  public override fun medicationTimeDao(): MedicationTimeDao = _medicationTimeDao.value

  public override
      /**
       * Same lazy pattern as the other accessors.
       */
      fun medicationPersonPrefsDao(): MedicationPersonPrefsDao = _medicationPersonPrefsDao.value

  public override fun callQuestionDao(): CallQuestionDao = _callQuestionDao.value
}

/**
 * Kotlin form of the Java facade call `SQLite.execSQL(connection, sql)` used above.
 */
private object SQLite {
  fun execSQL(connection: SQLiteConnection, sql: String): Unit = connection.execSQL(sql)
}
