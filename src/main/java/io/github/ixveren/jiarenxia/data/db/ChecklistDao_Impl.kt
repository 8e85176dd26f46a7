/*
 * Maps ChecklistEntity objects to and from rows of the checklists table through Room's SQLite
 * driver API. Writes go through two adapters built once in the init block: one for plain inserts,
 * and one for upserts that fall back to an update keyed by id. The suspend methods run their SQL
 * on a connection supplied by performSuspending. The observe methods wrap the same SELECTs in
 * createFlow, so the query runs again whenever the checklists table is invalidated. Each read
 * binds its arguments, looks up columns by name, builds entities from the current row, and closes
 * the statement in a finally block.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements ChecklistDao over one RoomDatabase; the database handle and both adapters are
 * assigned once in init and never reassigned, so the instance holds no mutable state of its own.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ChecklistDao_Impl(
  __db: RoomDatabase,
) : ChecklistDao {
  /**
   * Source of every connection used below, both through performSuspending and through createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertAll; its SQL aborts on a constraint conflict instead of replacing the
   * existing row.
   */
  private val __insertAdapterOfChecklistEntity: EntityInsertAdapter<ChecklistEntity>

  /**
   * Used only by upsert; it pairs an INSERT with an UPDATE so that an existing id is overwritten
   * rather than rejected.
   */
  private val __upsertAdapterOfChecklistEntity: EntityUpsertAdapter<ChecklistEntity>
  init {
    this.__db = __db
    // The seven placeholders are bound in table column order, so bind indices 1 to 7 must stay
    // aligned with the column list in createQuery.
    this.__insertAdapterOfChecklistEntity = object : EntityInsertAdapter<ChecklistEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `checklists` (`id`,`kind`,`title`,`person_id`,`pregnancy_id`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)"

      // Nullable ids are bound with bindNull explicitly, because bindText takes a non-null String;
      // a null personId or pregnancyId is stored as SQL NULL, not as text.
      protected override fun bind(statement: SQLiteStatement, entity: ChecklistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.title)
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPersonId)
        }
        val _tmpPregnancyId: String? = entity.pregnancyId
        if (_tmpPregnancyId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPregnancyId)
        }
        // Timestamps are stored as INTEGER via bindLong; their unit is whatever the caller puts in
        // the entity.
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
      }
    }
    // Room's EntityUpsertAdapter first runs the insert half; if that fails with a
    // unique-constraint error, it runs the update half for the same entity. Other errors still
    // propagate.
    this.__upsertAdapterOfChecklistEntity = EntityUpsertAdapter<ChecklistEntity>(object : EntityInsertAdapter<ChecklistEntity>() {
      // Unlike the insert adapter above, no OR clause is used, so a conflict surfaces as an
      // exception that the upsert adapter can catch and turn into an update.
      protected override fun createQuery(): String =
          "INSERT INTO `checklists` (`id`,`kind`,`title`,`person_id`,`pregnancy_id`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)"

      // Binds the same seven values in the same order as the plain insert adapter; a change to one
      // binder must be mirrored in the other and in the update binder below.
      protected override fun bind(statement: SQLiteStatement, entity: ChecklistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.title)
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPersonId)
        }
        val _tmpPregnancyId: String? = entity.pregnancyId
        if (_tmpPregnancyId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPregnancyId)
        }
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ChecklistEntity>() {
      // The row is selected by its current id in the WHERE clause while all columns, including id
      // itself, are rewritten.
      protected override fun createQuery(): String =
          "UPDATE `checklists` SET `id` = ?,`kind` = ?,`title` = ?,`person_id` = ?,`pregnancy_id` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      // Eight parameters: seven SET values followed by the id used in WHERE.
      protected override fun bind(statement: SQLiteStatement, entity: ChecklistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.title)
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPersonId)
        }
        val _tmpPregnancyId: String? = entity.pregnancyId
        if (_tmpPregnancyId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPregnancyId)
        }
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
        // Example: upserting an entity with id "c1" when "c1" already exists binds "c1" at index 1
        // for SET and again at index 8 for WHERE, so the existing row is rewritten in place.
        statement.bindText(8, entity.id)
      }
    })
  }

  /**
   * Runs as a write inside a transaction (read-only false, in-transaction true), so a conflict on
   * any entity aborts the statement and the exception rolls back the rows already inserted in this
   * call. An empty list performs no inserts.
   */
  public override suspend fun insertAll(entities: List<ChecklistEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChecklistEntity.insert(_connection, entities)
  }

  /**
   * Also runs as a write inside a transaction, so the failed insert and the follow-up update of an
   * upsert happen together.
   */
  public override suspend fun upsert(entity: ChecklistEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfChecklistEntity.upsert(_connection, entity)
  }

  /**
   * Returns the row whose id matches, or null when none does.
   */
  public override suspend fun `get`(id: String): ChecklistEntity? {
    val _sql: String = "SELECT * FROM checklists WHERE id = ?"
    // Read-only and not wrapped in a transaction, since it issues a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // SQLite bind indices start at 1, so the first placeholder is index 1.
        _stmt.bindText(_argIndex, id)
        // Columns are located by name, so the order of columns returned by SELECT * does not
        // matter; a missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Only one step is taken: the first matching row becomes the result, and no row yields
        // null.
        val _result: ChecklistEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ChecklistEntity(
              id = _tmpId,
              kind = _tmpKind,
              title = _tmpTitle,
              personId = _tmpPersonId,
              pregnancyId = _tmpPregnancyId,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
          )
        } else {
          _result = null
        }
        // The labelled return hands the entity back out of the lambda to performSuspending, which
        // returns it to the caller; the finally block still closes the statement.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as get, but delivered as a Flow that emits again after writes to
   * checklists. When the row is missing, or is deleted later, it emits null.
   */
  public override fun observe(id: String): Flow<ChecklistEntity?> {
    val _sql: String = "SELECT * FROM checklists WHERE id = ?"
    // The table array names what is watched for invalidation; a write to another table does not
    // trigger a new emission even if this query depended on it.
    return createFlow(__db, false, arrayOf("checklists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ChecklistEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ChecklistEntity(
              id = _tmpId,
              kind = _tmpKind,
              title = _tmpTitle,
              personId = _tmpPersonId,
              pregnancyId = _tmpPregnancyId,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
          )
        } else {
          _result = null
        }
        // Each re-run prepares, binds and closes its own statement, so no statement is held open
        // between emissions.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters on both pregnancy_id and kind. Example: pregnancyId "p1" and kind "BIRTH_BAG" are
   * bound to placeholders 1 and 2.
   */
  public override suspend fun getForPregnancy(pregnancyId: String, kind: String):
      ChecklistEntity? {
    val _sql: String = "SELECT * FROM checklists WHERE pregnancy_id = ? AND kind = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pregnancyId)
        // The argument index moves to 2 for the second placeholder, so the values are bound in the
        // order they appear in the SQL text.
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Only the first matching row is read. With several checklists of the same kind for one
        // pregnancy, the one returned is whichever SQLite yields first, because the query has no
        // ORDER BY.
        val _result: ChecklistEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ChecklistEntity(
              id = _tmpId,
              kind = _tmpKind,
              title = _tmpTitle,
              personId = _tmpPersonId,
              pregnancyId = _tmpPregnancyId,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow form of getForPregnancy: it emits the first matching row or null, and re-queries after
   * any write to checklists.
   */
  public override fun observeForPregnancy(pregnancyId: String, kind: String): Flow<ChecklistEntity?> {
    val _sql: String = "SELECT * FROM checklists WHERE pregnancy_id = ? AND kind = ?"
    return createFlow(__db, false, arrayOf("checklists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pregnancyId)
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ChecklistEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ChecklistEntity(
              id = _tmpId,
              kind = _tmpKind,
              title = _tmpTitle,
              personId = _tmpPersonId,
              pregnancyId = _tmpPregnancyId,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
          )
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every checklist linked to the given pregnancy, in unspecified order. A pregnancy with
   * none gives an empty list, not null.
   */
  public override suspend fun getAllForPregnancy(pregnancyId: String): List<ChecklistEntity> {
    val _sql: String = "SELECT * FROM checklists WHERE pregnancy_id = ?"
    // Rows whose pregnancy_id is NULL never match, since a comparison with NULL in SQL is never
    // true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pregnancyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // The list is created before the loop so that a query with no matching rows still returns
        // an empty list.
        val _result: MutableList<ChecklistEntity> = mutableListOf()
        // step() advances one row at a time and returns false after the last row, ending the loop.
        while (_stmt.step()) {
          val _item: ChecklistEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ChecklistEntity(
              id = _tmpId,
              kind = _tmpKind,
              title = _tmpTitle,
              personId = _tmpPersonId,
              pregnancyId = _tmpPregnancyId,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
          )
          // Rows are appended in the order SQLite returns them.
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads the whole table into memory at once, with no filter and no ORDER BY.
   */
  public override suspend fun getAll(): List<ChecklistEntity> {
    val _sql: String = "SELECT * FROM checklists"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // No parameters are bound here because the SQL has no placeholders.
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ChecklistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChecklistEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ChecklistEntity(
              id = _tmpId,
              kind = _tmpKind,
              title = _tmpTitle,
              personId = _tmpPersonId,
              pregnancyId = _tmpPregnancyId,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
          )
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the full table as a list, and emits it again after each invalidation of checklists; an
   * empty table emits an empty list.
   */
  public override fun observeAll(): Flow<List<ChecklistEntity>> {
    val _sql: String = "SELECT * FROM checklists"
    // Read and mapped the same way as getAll, except that the list is returned to createFlow and
    // emitted to collectors.
    return createFlow(__db, false, arrayOf("checklists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ChecklistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChecklistEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ChecklistEntity(
              id = _tmpId,
              kind = _tmpKind,
              title = _tmpTitle,
              personId = _tmpPersonId,
              pregnancyId = _tmpPregnancyId,
              createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt,
          )
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only the BIRTH_BAG checklists of one pregnancy; other kinds and other pregnancies are
   * left as they are. When nothing matches, nothing happens.
   */
  public override suspend fun deleteBirthBagsForPregnancy(pregnancyId: String) {
    // The kind is written into the SQL as a literal, so it must equal the stored kind text
    // exactly, including case.
    val _sql: String = "DELETE FROM checklists WHERE pregnancy_id = ? AND kind = 'BIRTH_BAG'"
    // Runs as a write transaction. Observers watching checklists are notified after the delete, so
    // the observe flows re-emit.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pregnancyId)
        // A single step executes the DELETE; there are no rows to read, so the result of step is
        // ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with the given id; an unknown id deletes nothing and raises no error.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM checklists WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the checklists table in a single write transaction, which also triggers re-emission on
   * every observing flow.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM checklists"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Tells Room which type converters this DAO needs.
   */
  public companion object {
    /**
     * Empty because every column maps directly to a String, a nullable String or a Long, which the
     * statement bind and get calls handle without conversion.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
