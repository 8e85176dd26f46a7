/*
 * Implements PregnancyDao on a Room database by turning each call into SQL against the
 * `pregnancies` table and mapping its eight columns to and from PregnancyEntity. Writes go through
 * two adapters built once per instance: an insert adapter that aborts on a key conflict, and an
 * upsert adapter that pairs a plain INSERT with an UPDATE keyed by id. One-shot reads and the
 * deletes run inside performSuspending, while the observe methods return Flows from createFlow
 * that re-run their query after the `pregnancies` table is written. Every query follows the same
 * order: prepare, bind arguments, resolve column indexes by name, step through rows, then close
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
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The only constructor state is the database handle; the two adapter fields are the class's only
 * other state, and every method takes a fresh connection per call, so no statement or cursor
 * outlives a single method.
 */
@Suppress("ktlint")
public class PregnancyDao_Impl(
  private val __db: RoomDatabase,
) : PregnancyDao {
  /**
   * Because the SQL says OR ABORT, a row whose id already exists makes the statement fail and the
   * error propagates to the caller instead of overwriting the stored row.
   */
  private val __insertAdapterOfPregnancyEntity: EntityInsertAdapter<PregnancyEntity> =
      object : EntityInsertAdapter<PregnancyEntity>() {
        protected override fun createQuery(): String = "INSERT OR ABORT INTO `pregnancies` (`id`,`person_id`,`due_epoch_day`,`lmp_epoch_day`,`status`,`ended_epoch_day`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)"

        // Bind positions must follow the column order of the INSERT text exactly; createdAt and
        // updatedAt are both Long, so swapping those two binds would compile and run but store the
        // timestamps in each other's columns.
        protected override fun bind(statement: SQLiteStatement, entity: PregnancyEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.personId)
          statement.bindLong(3, entity.dueEpochDay)
          // The two nullable day values are bound as SQL NULL explicitly, since bindLong takes a
          // non-null Long; reads later use isNull to turn that NULL back into Kotlin null.
          val _tmpLmpEpochDay: Long? = entity.lmpEpochDay
          if (_tmpLmpEpochDay == null) {
            statement.bindNull(4)
          } else {
            statement.bindLong(4, _tmpLmpEpochDay)
          }
          statement.bindText(5, entity.status)
          val _tmpEndedEpochDay: Long? = entity.endedEpochDay
          if (_tmpEndedEpochDay == null) {
            statement.bindNull(6)
          } else {
            statement.bindLong(6, _tmpEndedEpochDay)
          }
          statement.bindLong(7, entity.createdAt)
          statement.bindLong(8, entity.updatedAt)
        }
      }

  /**
   * EntityUpsertAdapter first runs the INSERT below and, when it fails on a uniqueness conflict,
   * runs the UPDATE with the same entity, so an existing id is overwritten and a new id is
   * inserted.
   */
  private val __upsertAdapterOfPregnancyEntity: EntityUpsertAdapter<PregnancyEntity> =
      EntityUpsertAdapter<PregnancyEntity>(object :
      EntityInsertAdapter<PregnancyEntity>() {
    // No OR clause here, so a conflicting id raises the constraint error that the upsert adapter
    // reacts to by falling back to the UPDATE.
    protected override fun createQuery(): String = "INSERT INTO `pregnancies` (`id`,`person_id`,`due_epoch_day`,`lmp_epoch_day`,`status`,`ended_epoch_day`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PregnancyEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.personId)
      statement.bindLong(3, entity.dueEpochDay)
      val _tmpLmpEpochDay: Long? = entity.lmpEpochDay
      if (_tmpLmpEpochDay == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpLmpEpochDay)
      }
      statement.bindText(5, entity.status)
      val _tmpEndedEpochDay: Long? = entity.endedEpochDay
      if (_tmpEndedEpochDay == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpEndedEpochDay)
      }
      statement.bindLong(7, entity.createdAt)
      statement.bindLong(8, entity.updatedAt)
    }
  }, object : EntityDeleteOrUpdateAdapter<PregnancyEntity>() {
    // All eight columns are rewritten, including id, and the row is matched by the id in parameter
    // 9; for entity id "p1" the statement sets every field of the row whose id is "p1".
    protected override fun createQuery(): String = "UPDATE `pregnancies` SET `id` = ?,`person_id` = ?,`due_epoch_day` = ?,`lmp_epoch_day` = ?,`status` = ?,`ended_epoch_day` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: PregnancyEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.personId)
      statement.bindLong(3, entity.dueEpochDay)
      val _tmpLmpEpochDay: Long? = entity.lmpEpochDay
      if (_tmpLmpEpochDay == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpLmpEpochDay)
      }
      statement.bindText(5, entity.status)
      val _tmpEndedEpochDay: Long? = entity.endedEpochDay
      if (_tmpEndedEpochDay == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpEndedEpochDay)
      }
      statement.bindLong(7, entity.createdAt)
      statement.bindLong(8, entity.updatedAt)
      // Parameter 9 feeds the WHERE clause; since it is the same entity.id as parameter 1, the id
      // column is set to its own value and only the other seven columns actually change.
      statement.bindText(9, entity.id)
    }
  })

  /**
   * The arguments request a writable connection inside a transaction, so the whole list is
   * inserted as one unit; if any row hits an existing id the exception propagates and none of the
   * list's rows remain. An empty list writes no rows.
   */
  public override suspend fun insertAll(entities: List<PregnancyEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPregnancyEntity.insert(_connection, entities)
  }

  /**
   * Runs a single upsert in a writable transaction, so the insert attempt and any fallback update
   * are applied together.
   */
  public override suspend fun upsert(entity: PregnancyEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfPregnancyEntity.upsert(_connection, entity)
  }

  /**
   * Read-only and without a transaction; only the first row the query returns is mapped, and null
   * comes back when no row has that id.
   */
  public override suspend fun get(id: String): PregnancyEntity? {
    val _sql: String = "SELECT * FROM pregnancies WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Indexes are looked up by name rather than position, so the column order that SELECT *
        // yields does not matter; a missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "due_epoch_day")
        val _columnIndexOfLmpEpochDay: Int = getColumnIndexOrThrow(_stmt, "lmp_epoch_day")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEndedEpochDay: Int = getColumnIndexOrThrow(_stmt, "ended_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PregnancyEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpDueEpochDay: Long
          _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          val _tmpLmpEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLmpEpochDay)) {
            _tmpLmpEpochDay = null
          } else {
            _tmpLmpEpochDay = _stmt.getLong(_columnIndexOfLmpEpochDay)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEndedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndedEpochDay)) {
            _tmpEndedEpochDay = null
          } else {
            _tmpEndedEpochDay = _stmt.getLong(_columnIndexOfEndedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              PregnancyEntity(_tmpId,_tmpPersonId,_tmpDueEpochDay,_tmpLmpEpochDay,_tmpStatus,_tmpEndedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding, an index lookup or
        // row mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Lists one person's records with ACTIVE rows first and newest updated_at first inside each
   * group; rows A(ACTIVE, updated 5), B(ENDED, updated 9) and C(ACTIVE, updated 7) come out as C,
   * A, B.
   */
  public override fun observeForPerson(personId: String): Flow<List<PregnancyEntity>> {
    val _sql: String =
        "SELECT * FROM pregnancies WHERE person_id = ? ORDER BY CASE WHEN status = 'ACTIVE' THEN 0 ELSE 1 END, updated_at DESC"
    // The table array names what the Flow watches: any write to `pregnancies` re-runs this query
    // and emits a new list, even when the write touched another person's rows.
    return createFlow(__db, false, arrayOf("pregnancies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "due_epoch_day")
        val _columnIndexOfLmpEpochDay: Int = getColumnIndexOrThrow(_stmt, "lmp_epoch_day")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEndedEpochDay: Int = getColumnIndexOrThrow(_stmt, "ended_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // A person with no records yields an empty list, not null, both on first collection and
        // after later changes.
        val _result: MutableList<PregnancyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpDueEpochDay: Long
          _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          val _tmpLmpEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLmpEpochDay)) {
            _tmpLmpEpochDay = null
          } else {
            _tmpLmpEpochDay = _stmt.getLong(_columnIndexOfLmpEpochDay)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEndedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndedEpochDay)) {
            _tmpEndedEpochDay = null
          } else {
            _tmpEndedEpochDay = _stmt.getLong(_columnIndexOfEndedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              PregnancyEntity(_tmpId,_tmpPersonId,_tmpDueEpochDay,_tmpLmpEpochDay,_tmpStatus,_tmpEndedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The query has no ORDER BY, so the order of active rows in each emission is whatever SQLite
   * returns and callers should not rely on it.
   */
  public override fun observeActive(): Flow<List<PregnancyEntity>> {
    val _sql: String = "SELECT * FROM pregnancies WHERE status = 'ACTIVE'"
    // Like the per-person Flow, this re-queries after any write to `pregnancies`, including writes
    // that do not change any ACTIVE row.
    return createFlow(__db, false, arrayOf("pregnancies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "due_epoch_day")
        val _columnIndexOfLmpEpochDay: Int = getColumnIndexOrThrow(_stmt, "lmp_epoch_day")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEndedEpochDay: Int = getColumnIndexOrThrow(_stmt, "ended_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PregnancyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpDueEpochDay: Long
          _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          val _tmpLmpEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLmpEpochDay)) {
            _tmpLmpEpochDay = null
          } else {
            _tmpLmpEpochDay = _stmt.getLong(_columnIndexOfLmpEpochDay)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEndedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndedEpochDay)) {
            _tmpEndedEpochDay = null
          } else {
            _tmpEndedEpochDay = _stmt.getLong(_columnIndexOfEndedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              PregnancyEntity(_tmpId,_tmpPersonId,_tmpDueEpochDay,_tmpLmpEpochDay,_tmpStatus,_tmpEndedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot snapshot with the same filter as observeActive, run read-only without a
   * transaction; it returns an empty list when nothing is active and also has no fixed order.
   */
  public override suspend fun getActive(): List<PregnancyEntity> {
    val _sql: String = "SELECT * FROM pregnancies WHERE status = 'ACTIVE'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "due_epoch_day")
        val _columnIndexOfLmpEpochDay: Int = getColumnIndexOrThrow(_stmt, "lmp_epoch_day")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEndedEpochDay: Int = getColumnIndexOrThrow(_stmt, "ended_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PregnancyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpDueEpochDay: Long
          _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          val _tmpLmpEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLmpEpochDay)) {
            _tmpLmpEpochDay = null
          } else {
            _tmpLmpEpochDay = _stmt.getLong(_columnIndexOfLmpEpochDay)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEndedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndedEpochDay)) {
            _tmpEndedEpochDay = null
          } else {
            _tmpEndedEpochDay = _stmt.getLong(_columnIndexOfEndedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              PregnancyEntity(_tmpId,_tmpPersonId,_tmpDueEpochDay,_tmpLmpEpochDay,_tmpStatus,_tmpEndedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row once, read-only and unordered; unlike observeAll it does not react to later
   * writes.
   */
  public override suspend fun getAll(): List<PregnancyEntity> {
    val _sql: String = "SELECT * FROM pregnancies"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "due_epoch_day")
        val _columnIndexOfLmpEpochDay: Int = getColumnIndexOrThrow(_stmt, "lmp_epoch_day")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEndedEpochDay: Int = getColumnIndexOrThrow(_stmt, "ended_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PregnancyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpDueEpochDay: Long
          _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          val _tmpLmpEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLmpEpochDay)) {
            _tmpLmpEpochDay = null
          } else {
            _tmpLmpEpochDay = _stmt.getLong(_columnIndexOfLmpEpochDay)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEndedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndedEpochDay)) {
            _tmpEndedEpochDay = null
          } else {
            _tmpEndedEpochDay = _stmt.getLong(_columnIndexOfEndedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              PregnancyEntity(_tmpId,_tmpPersonId,_tmpDueEpochDay,_tmpLmpEpochDay,_tmpStatus,_tmpEndedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * 读取全部妊娠记录，不带状态过滤。
   */
  public override fun observeAll(): Flow<List<PregnancyEntity>> {
    val _sql: String = "SELECT * FROM pregnancies"
    // Emits the full table on first collection and again after each write to `pregnancies`, with
    // no ORDER BY fixing the row order.
    return createFlow(__db, false, arrayOf("pregnancies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "due_epoch_day")
        val _columnIndexOfLmpEpochDay: Int = getColumnIndexOrThrow(_stmt, "lmp_epoch_day")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfEndedEpochDay: Int = getColumnIndexOrThrow(_stmt, "ended_epoch_day")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PregnancyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpDueEpochDay: Long
          _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          val _tmpLmpEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLmpEpochDay)) {
            _tmpLmpEpochDay = null
          } else {
            _tmpLmpEpochDay = _stmt.getLong(_columnIndexOfLmpEpochDay)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpEndedEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndedEpochDay)) {
            _tmpEndedEpochDay = null
          } else {
            _tmpEndedEpochDay = _stmt.getLong(_columnIndexOfEndedEpochDay)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              PregnancyEntity(_tmpId,_tmpPersonId,_tmpDueEpochDay,_tmpLmpEpochDay,_tmpStatus,_tmpEndedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a writable transaction; an id with no matching row deletes nothing and raises no
   * error.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM pregnancies WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step executes the DELETE; the changed-row count is not read, so the caller
        // cannot tell whether a row was removed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one writable transaction; observers of the table then receive an empty
   * list.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM pregnancies"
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
   * No type converters are needed because every column maps directly to String or Long, including
   * the two nullable day values.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
