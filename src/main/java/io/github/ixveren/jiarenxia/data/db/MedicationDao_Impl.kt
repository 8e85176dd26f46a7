/*
 * Maps MedicationEntity objects to and from rows of the medications table through Room's
 * connection API. Writes go through two statement adapters built once in init. The first is a
 * replace-style insert used for batches. The second pairs an insert with an update for single
 * upserts. Narrower edits, such as stopping, clearing a stop and deleting, run their own bound
 * SQL. Reads prepare a SELECT, look up each column index by name, then walk the rows and build
 * entities, turning SQL NULL into Kotlin null for optional fields. Every prepared statement is
 * closed in a finally block, and the two observe methods return flows that re-run their query
 * after each change to the table.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements MedicationDao on one RoomDatabase. Each method borrows a connection from it for the
 * length of one call, so the class keeps no per-call state beyond the three fields set in init.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class MedicationDao_Impl(
  __db: RoomDatabase,
) : MedicationDao {
  /**
   * Database handle passed to performSuspending and createFlow; every connection and transaction
   * used below comes from here.
   */
  private val __db: RoomDatabase

  /**
   * Statement adapter for INSERT OR REPLACE, used only by upsertAll.
   */
  private val __insertAdapterOfMedicationEntity: EntityInsertAdapter<MedicationEntity>

  /**
   * Pairs a plain INSERT with an UPDATE by id, used only by upsert.
   */
  private val __upsertAdapterOfMedicationEntity: EntityUpsertAdapter<MedicationEntity>
  /**
   * The fields are assigned here, and both adapters are built once and reused for every write, so
   * neither the SQL text nor the binding objects are rebuilt per call.
   */
  init {
    this.__db = __db
    // When the new row conflicts with an existing one, OR REPLACE deletes that row and inserts the
    // new one. Every column, created_at included, therefore ends up exactly as the entity holds
    // it.
    this.__insertAdapterOfMedicationEntity = object : EntityInsertAdapter<MedicationEntity>() {
      // Fifteen placeholders in the same order as the column list. bind must fill positions 1 to
      // 15 in that order, or values land in the wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `medications` (`id`,`person_id`,`name`,`dose`,`spec`,`meal`,`usage`,`course_days`,`start_epoch_day`,`purpose`,`note`,`refill_epoch_day`,`stopped_epoch_day`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1. Non-null fields are bound directly. Each nullable field is
      // checked first and bound as NULL when absent; for example, an entity with dose = null gets
      // NULL at position 4 instead of text.
      protected override fun bind(statement: SQLiteStatement, entity: MedicationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindText(3, entity.name)
        val _tmpDose: String? = entity.dose
        if (_tmpDose == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDose)
        }
        val _tmpSpec: String? = entity.spec
        if (_tmpSpec == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSpec)
        }
        val _tmpMeal: String? = entity.meal
        if (_tmpMeal == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMeal)
        }
        // usage is non-nullable and is always bound as text.
        statement.bindText(7, entity.usage)
        // courseDays is an Int, but SQLite integers are bound as Long. toLong widens without loss,
        // so 14 becomes 14L.
        val _tmpCourseDays: Int? = entity.courseDays
        if (_tmpCourseDays == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpCourseDays.toLong())
        }
        // The start day, created time and updated time are non-null Longs and are always bound.
        statement.bindLong(9, entity.startEpochDay)
        val _tmpPurpose: String? = entity.purpose
        if (_tmpPurpose == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPurpose)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpNote)
        }
        // The refill and stopped days are both optional. null is stored as SQL NULL, which the
        // readers below turn back into null.
        val _tmpRefillEpochDay: Long? = entity.refillEpochDay
        if (_tmpRefillEpochDay == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRefillEpochDay)
        }
        val _tmpStoppedEpochDay: Long? = entity.stoppedEpochDay
        if (_tmpStoppedEpochDay == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpStoppedEpochDay)
        }
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
      }
    }
    // Insert half of the upsert: a plain INSERT with no OR REPLACE, so a key conflict makes it
    // fail instead of deleting the existing row.
    this.__upsertAdapterOfMedicationEntity = EntityUpsertAdapter<MedicationEntity>(object :
        EntityInsertAdapter<MedicationEntity>() {
      // Same column list and order as the replace insert above; both bind bodies must stay in step
      // with this string.
      protected override fun createQuery(): String = "INSERT INTO `medications` (`id`,`person_id`,`name`,`dose`,`spec`,`meal`,`usage`,`course_days`,`start_epoch_day`,`purpose`,`note`,`refill_epoch_day`,`stopped_epoch_day`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding matches the replace adapter field for field, including NULL for each absent
      // optional value.
      protected override fun bind(statement: SQLiteStatement, entity: MedicationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindText(3, entity.name)
        val _tmpDose: String? = entity.dose
        if (_tmpDose == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDose)
        }
        val _tmpSpec: String? = entity.spec
        if (_tmpSpec == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSpec)
        }
        val _tmpMeal: String? = entity.meal
        if (_tmpMeal == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMeal)
        }
        statement.bindText(7, entity.usage)
        val _tmpCourseDays: Int? = entity.courseDays
        if (_tmpCourseDays == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpCourseDays.toLong())
        }
        statement.bindLong(9, entity.startEpochDay)
        val _tmpPurpose: String? = entity.purpose
        if (_tmpPurpose == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPurpose)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpNote)
        }
        val _tmpRefillEpochDay: Long? = entity.refillEpochDay
        if (_tmpRefillEpochDay == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRefillEpochDay)
        }
        val _tmpStoppedEpochDay: Long? = entity.stoppedEpochDay
        if (_tmpStoppedEpochDay == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpStoppedEpochDay)
        }
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<MedicationEntity>() {
      // Update half of the upsert: it runs when the INSERT above hits a conflict and rewrites all
      // fifteen columns of the row whose id matches.
      protected override fun createQuery(): String = "UPDATE `medications` SET `id` = ?,`person_id` = ?,`name` = ?,`dose` = ?,`spec` = ?,`meal` = ?,`usage` = ?,`course_days` = ?,`start_epoch_day` = ?,`purpose` = ?,`note` = ?,`refill_epoch_day` = ?,`stopped_epoch_day` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      // Positions 1 to 15 fill the SET list in column order, and position 16 fills the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: MedicationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindText(3, entity.name)
        val _tmpDose: String? = entity.dose
        if (_tmpDose == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDose)
        }
        val _tmpSpec: String? = entity.spec
        if (_tmpSpec == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSpec)
        }
        val _tmpMeal: String? = entity.meal
        if (_tmpMeal == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMeal)
        }
        statement.bindText(7, entity.usage)
        val _tmpCourseDays: Int? = entity.courseDays
        if (_tmpCourseDays == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpCourseDays.toLong())
        }
        statement.bindLong(9, entity.startEpochDay)
        val _tmpPurpose: String? = entity.purpose
        if (_tmpPurpose == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPurpose)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpNote)
        }
        val _tmpRefillEpochDay: Long? = entity.refillEpochDay
        if (_tmpRefillEpochDay == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRefillEpochDay)
        }
        val _tmpStoppedEpochDay: Long? = entity.stoppedEpochDay
        if (_tmpStoppedEpochDay == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpStoppedEpochDay)
        }
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
        // The id is bound a second time for the WHERE clause. An unbound sixteenth placeholder
        // would be NULL, and id = NULL matches no row, so the UPDATE would change nothing.
        statement.bindText(16, entity.id)
      }
    })
  }

  /**
   * Writes the whole list with the replace adapter inside one write transaction, so an exception
   * on any entity leaves none of the batch applied. An empty list writes nothing.
   */
  public override suspend fun upsertAll(entities: List<MedicationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMedicationEntity.insert(_connection, entities)
  }

  /**
   * Writes one entity through the insert-then-update adapter in a write transaction. Unlike
   * upsertAll, an existing row is updated in place rather than deleted and inserted again.
   */
  public override suspend fun upsert(entity: MedicationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMedicationEntity.upsert(_connection, entity)
  }

  /**
   * Returns the entity with this id, or null when no row matches.
   */
  public override suspend fun get(id: String): MedicationEntity? {
    // With SELECT *, column positions follow the table layout, which is why each index is looked
    // up by name below.
    val _sql: String = "SELECT * FROM medications WHERE id = ?"
    // Read call: the flags mark it as read-only and not wrapped in a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There is only one placeholder, so the index stays at 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // All fifteen indexes are resolved before stepping, so a missing column throws here,
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfSpec: Int = getColumnIndexOrThrow(_stmt, "spec")
        val _columnIndexOfMeal: Int = getColumnIndexOrThrow(_stmt, "meal")
        val _columnIndexOfUsage: Int = getColumnIndexOrThrow(_stmt, "usage")
        val _columnIndexOfCourseDays: Int = getColumnIndexOrThrow(_stmt, "course_days")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "start_epoch_day")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRefillEpochDay: Int = getColumnIndexOrThrow(_stmt, "refill_epoch_day")
        val _columnIndexOfStoppedEpochDay: Int = getColumnIndexOrThrow(_stmt, "stopped_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // step is called only once, so at most one row is read. If several rows shared the id,
        // only the first one returned would be used.
        val _result: MedicationEntity?
        if (_stmt.step()) {
          // Non-null fields are read without an isNull check, relying on those columns holding
          // values.
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String?
          if (_stmt.isNull(_columnIndexOfDose)) {
            _tmpDose = null
          } else {
            _tmpDose = _stmt.getText(_columnIndexOfDose)
          }
          val _tmpSpec: String?
          if (_stmt.isNull(_columnIndexOfSpec)) {
            _tmpSpec = null
          } else {
            _tmpSpec = _stmt.getText(_columnIndexOfSpec)
          }
          val _tmpMeal: String?
          if (_stmt.isNull(_columnIndexOfMeal)) {
            _tmpMeal = null
          } else {
            _tmpMeal = _stmt.getText(_columnIndexOfMeal)
          }
          val _tmpUsage: String
          _tmpUsage = _stmt.getText(_columnIndexOfUsage)
          val _tmpCourseDays: Int?
          if (_stmt.isNull(_columnIndexOfCourseDays)) {
            _tmpCourseDays = null
          } else {
            // The value is stored as a 64-bit integer and narrowed with toInt. A stored value
            // outside the Int range would be cut to its low 32 bits.
            _tmpCourseDays = _stmt.getLong(_columnIndexOfCourseDays).toInt()
          }
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpPurpose: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmpPurpose = null
          } else {
            _tmpPurpose = _stmt.getText(_columnIndexOfPurpose)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpRefillEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfRefillEpochDay)) {
            _tmpRefillEpochDay = null
          } else {
            _tmpRefillEpochDay = _stmt.getLong(_columnIndexOfRefillEpochDay)
          }
          val _tmpStoppedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfStoppedEpochDay)) {
            _tmpStoppedEpochDay = null
          } else {
            _tmpStoppedEpochDay = _stmt.getLong(_columnIndexOfStoppedEpochDay)
          }
          // created_at and updated_at are read as plain Longs with no conversion.
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional and must follow MedicationEntity's constructor order.
          // Swapping two values of the same type, such as createdAt and updatedAt, would still
          // compile but put each value in the other's field.
          _result = MedicationEntity(_tmpId,_tmpPersonId,_tmpName,_tmpDose,_tmpSpec,_tmpMeal,_tmpUsage,_tmpCourseDays,_tmpStartEpochDay,_tmpPurpose,_tmpNote,_tmpRefillEpochDay,_tmpStoppedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the query when collected and again after each change to the
   * medications table. Each emission lists the person's medications, newest created_at first.
   */
  public override fun observeForPerson(personId: String): Flow<List<MedicationEntity>> {
    // DESC on created_at puts the latest record first. Rows with equal created_at come back in no
    // set order.
    val _sql: String = "SELECT * FROM medications WHERE person_id = ? ORDER BY created_at DESC"
    // The array names the tables whose changes re-trigger the query. The false flag means each run
    // is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("medications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        // Column indexes are looked up again on every run, because each run prepares a new
        // statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfSpec: Int = getColumnIndexOrThrow(_stmt, "spec")
        val _columnIndexOfMeal: Int = getColumnIndexOrThrow(_stmt, "meal")
        val _columnIndexOfUsage: Int = getColumnIndexOrThrow(_stmt, "usage")
        val _columnIndexOfCourseDays: Int = getColumnIndexOrThrow(_stmt, "course_days")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "start_epoch_day")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRefillEpochDay: Int = getColumnIndexOrThrow(_stmt, "refill_epoch_day")
        val _columnIndexOfStoppedEpochDay: Int = getColumnIndexOrThrow(_stmt, "stopped_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Each run builds a new list, so each emission is a separate list. A person with no
        // medications yields an empty list, not null.
        val _result: MutableList<MedicationEntity> = mutableListOf()
        // Rows are read until step returns false, and each row is decoded with the indexes found
        // above.
        while (_stmt.step()) {
          val _item: MedicationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String?
          if (_stmt.isNull(_columnIndexOfDose)) {
            _tmpDose = null
          } else {
            _tmpDose = _stmt.getText(_columnIndexOfDose)
          }
          val _tmpSpec: String?
          if (_stmt.isNull(_columnIndexOfSpec)) {
            _tmpSpec = null
          } else {
            _tmpSpec = _stmt.getText(_columnIndexOfSpec)
          }
          val _tmpMeal: String?
          if (_stmt.isNull(_columnIndexOfMeal)) {
            _tmpMeal = null
          } else {
            _tmpMeal = _stmt.getText(_columnIndexOfMeal)
          }
          val _tmpUsage: String
          _tmpUsage = _stmt.getText(_columnIndexOfUsage)
          val _tmpCourseDays: Int?
          if (_stmt.isNull(_columnIndexOfCourseDays)) {
            _tmpCourseDays = null
          } else {
            // Course days are narrowed from Long to Int the same way as in get.
            _tmpCourseDays = _stmt.getLong(_columnIndexOfCourseDays).toInt()
          }
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpPurpose: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmpPurpose = null
          } else {
            _tmpPurpose = _stmt.getText(_columnIndexOfPurpose)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpRefillEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfRefillEpochDay)) {
            _tmpRefillEpochDay = null
          } else {
            _tmpRefillEpochDay = _stmt.getLong(_columnIndexOfRefillEpochDay)
          }
          val _tmpStoppedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfStoppedEpochDay)) {
            _tmpStoppedEpochDay = null
          } else {
            _tmpStoppedEpochDay = _stmt.getLong(_columnIndexOfStoppedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MedicationEntity(_tmpId,_tmpPersonId,_tmpName,_tmpDose,_tmpSpec,_tmpMeal,_tmpUsage,_tmpCourseDays,_tmpStartEpochDay,_tmpPurpose,_tmpNote,_tmpRefillEpochDay,_tmpStoppedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          // Appending in step order keeps the query's created_at DESC order in the emitted list.
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed after each run; the next table change prepares a new one.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeForPerson: same SQL and ordering, returned once as a list inside a
   * read-only call.
   */
  public override suspend fun getForPerson(personId: String): List<MedicationEntity> {
    val _sql: String = "SELECT * FROM medications WHERE person_id = ? ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        // Indexes are resolved by name before the first step, the same as in the other readers.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfSpec: Int = getColumnIndexOrThrow(_stmt, "spec")
        val _columnIndexOfMeal: Int = getColumnIndexOrThrow(_stmt, "meal")
        val _columnIndexOfUsage: Int = getColumnIndexOrThrow(_stmt, "usage")
        val _columnIndexOfCourseDays: Int = getColumnIndexOrThrow(_stmt, "course_days")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "start_epoch_day")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRefillEpochDay: Int = getColumnIndexOrThrow(_stmt, "refill_epoch_day")
        val _columnIndexOfStoppedEpochDay: Int = getColumnIndexOrThrow(_stmt, "stopped_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // The result is an empty list when the person has no rows.
        val _result: MutableList<MedicationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String?
          if (_stmt.isNull(_columnIndexOfDose)) {
            _tmpDose = null
          } else {
            _tmpDose = _stmt.getText(_columnIndexOfDose)
          }
          val _tmpSpec: String?
          if (_stmt.isNull(_columnIndexOfSpec)) {
            _tmpSpec = null
          } else {
            _tmpSpec = _stmt.getText(_columnIndexOfSpec)
          }
          val _tmpMeal: String?
          if (_stmt.isNull(_columnIndexOfMeal)) {
            _tmpMeal = null
          } else {
            _tmpMeal = _stmt.getText(_columnIndexOfMeal)
          }
          val _tmpUsage: String
          _tmpUsage = _stmt.getText(_columnIndexOfUsage)
          val _tmpCourseDays: Int?
          if (_stmt.isNull(_columnIndexOfCourseDays)) {
            _tmpCourseDays = null
          } else {
            // Same Long-to-Int narrowing of course days as in the other readers.
            _tmpCourseDays = _stmt.getLong(_columnIndexOfCourseDays).toInt()
          }
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpPurpose: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmpPurpose = null
          } else {
            _tmpPurpose = _stmt.getText(_columnIndexOfPurpose)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpRefillEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfRefillEpochDay)) {
            _tmpRefillEpochDay = null
          } else {
            _tmpRefillEpochDay = _stmt.getLong(_columnIndexOfRefillEpochDay)
          }
          val _tmpStoppedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfStoppedEpochDay)) {
            _tmpStoppedEpochDay = null
          } else {
            _tmpStoppedEpochDay = _stmt.getLong(_columnIndexOfStoppedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MedicationEntity(_tmpId,_tmpPersonId,_tmpName,_tmpDose,_tmpSpec,_tmpMeal,_tmpUsage,_tmpCourseDays,_tmpStartEpochDay,_tmpPurpose,_tmpNote,_tmpRefillEpochDay,_tmpStoppedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The list already follows created_at DESC and is returned as is.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every medication of every person, re-running after each change to the medications table.
   */
  public override fun observeAll(): Flow<List<MedicationEntity>> {
    // There is no ORDER BY, so row order is whatever SQLite returns. A caller that needs an order
    // must sort the list itself.
    val _sql: String = "SELECT * FROM medications"
    return createFlow(__db, false, arrayOf("medications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are no placeholders here, so the statement is used without binding.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfSpec: Int = getColumnIndexOrThrow(_stmt, "spec")
        val _columnIndexOfMeal: Int = getColumnIndexOrThrow(_stmt, "meal")
        val _columnIndexOfUsage: Int = getColumnIndexOrThrow(_stmt, "usage")
        val _columnIndexOfCourseDays: Int = getColumnIndexOrThrow(_stmt, "course_days")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "start_epoch_day")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRefillEpochDay: Int = getColumnIndexOrThrow(_stmt, "refill_epoch_day")
        val _columnIndexOfStoppedEpochDay: Int = getColumnIndexOrThrow(_stmt, "stopped_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // The result is an empty list when the table has no rows.
        val _result: MutableList<MedicationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String?
          if (_stmt.isNull(_columnIndexOfDose)) {
            _tmpDose = null
          } else {
            _tmpDose = _stmt.getText(_columnIndexOfDose)
          }
          val _tmpSpec: String?
          if (_stmt.isNull(_columnIndexOfSpec)) {
            _tmpSpec = null
          } else {
            _tmpSpec = _stmt.getText(_columnIndexOfSpec)
          }
          val _tmpMeal: String?
          if (_stmt.isNull(_columnIndexOfMeal)) {
            _tmpMeal = null
          } else {
            _tmpMeal = _stmt.getText(_columnIndexOfMeal)
          }
          val _tmpUsage: String
          _tmpUsage = _stmt.getText(_columnIndexOfUsage)
          val _tmpCourseDays: Int?
          if (_stmt.isNull(_columnIndexOfCourseDays)) {
            _tmpCourseDays = null
          } else {
            _tmpCourseDays = _stmt.getLong(_columnIndexOfCourseDays).toInt()
          }
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpPurpose: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmpPurpose = null
          } else {
            _tmpPurpose = _stmt.getText(_columnIndexOfPurpose)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpRefillEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfRefillEpochDay)) {
            _tmpRefillEpochDay = null
          } else {
            _tmpRefillEpochDay = _stmt.getLong(_columnIndexOfRefillEpochDay)
          }
          val _tmpStoppedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfStoppedEpochDay)) {
            _tmpStoppedEpochDay = null
          } else {
            _tmpStoppedEpochDay = _stmt.getLong(_columnIndexOfStoppedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MedicationEntity(_tmpId,_tmpPersonId,_tmpName,_tmpDose,_tmpSpec,_tmpMeal,_tmpUsage,_tmpCourseDays,_tmpStartEpochDay,_tmpPurpose,_tmpNote,_tmpRefillEpochDay,_tmpStoppedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed after each emission, and the next change prepares a new one.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the whole table, in no defined order. It returns an empty list when the table
   * is empty.
   */
  public override suspend fun getAll(): List<MedicationEntity> {
    val _sql: String = "SELECT * FROM medications"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Same column lookup as in observeAll, run once per call.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfSpec: Int = getColumnIndexOrThrow(_stmt, "spec")
        val _columnIndexOfMeal: Int = getColumnIndexOrThrow(_stmt, "meal")
        val _columnIndexOfUsage: Int = getColumnIndexOrThrow(_stmt, "usage")
        val _columnIndexOfCourseDays: Int = getColumnIndexOrThrow(_stmt, "course_days")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "start_epoch_day")
        val _columnIndexOfPurpose: Int = getColumnIndexOrThrow(_stmt, "purpose")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRefillEpochDay: Int = getColumnIndexOrThrow(_stmt, "refill_epoch_day")
        val _columnIndexOfStoppedEpochDay: Int = getColumnIndexOrThrow(_stmt, "stopped_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<MedicationEntity> = mutableListOf()
        // Each row becomes one entity, decoded the same way as in the other list readers.
        while (_stmt.step()) {
          val _item: MedicationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDose: String?
          if (_stmt.isNull(_columnIndexOfDose)) {
            _tmpDose = null
          } else {
            _tmpDose = _stmt.getText(_columnIndexOfDose)
          }
          val _tmpSpec: String?
          if (_stmt.isNull(_columnIndexOfSpec)) {
            _tmpSpec = null
          } else {
            _tmpSpec = _stmt.getText(_columnIndexOfSpec)
          }
          val _tmpMeal: String?
          if (_stmt.isNull(_columnIndexOfMeal)) {
            _tmpMeal = null
          } else {
            _tmpMeal = _stmt.getText(_columnIndexOfMeal)
          }
          val _tmpUsage: String
          _tmpUsage = _stmt.getText(_columnIndexOfUsage)
          val _tmpCourseDays: Int?
          if (_stmt.isNull(_columnIndexOfCourseDays)) {
            _tmpCourseDays = null
          } else {
            _tmpCourseDays = _stmt.getLong(_columnIndexOfCourseDays).toInt()
          }
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpPurpose: String?
          if (_stmt.isNull(_columnIndexOfPurpose)) {
            _tmpPurpose = null
          } else {
            _tmpPurpose = _stmt.getText(_columnIndexOfPurpose)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpRefillEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfRefillEpochDay)) {
            _tmpRefillEpochDay = null
          } else {
            _tmpRefillEpochDay = _stmt.getLong(_columnIndexOfRefillEpochDay)
          }
          val _tmpStoppedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfStoppedEpochDay)) {
            _tmpStoppedEpochDay = null
          } else {
            _tmpStoppedEpochDay = _stmt.getLong(_columnIndexOfStoppedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = MedicationEntity(_tmpId,_tmpPersonId,_tmpName,_tmpDose,_tmpSpec,_tmpMeal,_tmpUsage,_tmpCourseDays,_tmpStartEpochDay,_tmpPurpose,_tmpNote,_tmpRefillEpochDay,_tmpStoppedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The finished list is returned after the last row, before the statement closes.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the stopped day and updated_at for one id. It returns the number of changed rows, which
   * is 0 when no row has this id.
   */
  public override suspend fun markStopped(
    id: String,
    stoppedDay: Long,
    now: Long,
  ): Int {
    // Only the two named columns change; every other field keeps its stored value.
    val _sql: String = "UPDATE medications SET stopped_epoch_day = ?, updated_at = ? WHERE id = ?"
    // Write call: the flags mark it as not read-only and wrapped in a transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Values are bound in SQL order: stopped day at 1, time at 2, id at 3. Swapping stoppedDay
        // and now would still compile, since both are Long.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, stoppedDay)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // step executes the UPDATE. It produces no result rows, so its return value is not used.
        _stmt.step()
        // Reads the change count on the same connection right after step, so it reflects this
        // UPDATE alone; for example, an unknown id gives 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reverse of markStopped: sets stopped_epoch_day back to NULL and updates updated_at, returning
   * the changed row count.
   */
  public override suspend fun clearStopped(id: String, now: Long): Int {
    // NULL is written directly in the SQL, so only the time and the id are bound.
    val _sql: String = "UPDATE medications SET stopped_epoch_day = NULL, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        // 0 here means no row had this id; a row already holding NULL still counts, because
        // updated_at changes.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the rows with this id in a write transaction. It returns nothing, so a missing id goes
   * unreported.
   */
  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM medications WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      // A single step runs the DELETE; no rows come back.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the medications table in a write transaction. With no WHERE clause, the rows of every
   * person are removed.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM medications"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // One step runs the whole DELETE; the statement is closed right after.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Static hook that reports which type converter classes this DAO depends on.
   */
  public companion object {
    /**
     * The list is empty because every field is bound and read as plain text or integer values, so
     * no converter class is involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
