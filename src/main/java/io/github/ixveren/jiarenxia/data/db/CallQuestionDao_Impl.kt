/*
 * Maps call_questions rows to CallQuestionEntity and back through fixed SQL run on a Room
 * database. Reads either run once inside performSuspending or, in observeAll and observeForPerson,
 * are wrapped by createFlow so the query runs again whenever call_questions changes. Every read
 * decodes rows the same way: columns are found by name, and keep comes back from an integer as a
 * Boolean. Writes run in transactions; upsert, insert and upsertAll share one REPLACE adapter,
 * while update, updateKeep and the deletes prepare their own statements and close them in finally.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The only state is the database passed in and the insert adapter built in init, so an instance
 * caches no rows between calls.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class CallQuestionDao_Impl(
  __db: RoomDatabase,
) : CallQuestionDao {
  /**
   * Every statement is prepared on the connection this database hands to each performSuspending or
   * createFlow block.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for both single-entity and list inserts.
   */
  private val __insertAdapterOfCallQuestionEntity: EntityInsertAdapter<CallQuestionEntity>
  init {
    this.__db = __db
    // upsert, insert and upsertAll are all REPLACE inserts, so they share this adapter.
    this.__insertAdapterOfCallQuestionEntity = object : EntityInsertAdapter<CallQuestionEntity>() {
      // OR REPLACE deletes a row that conflicts on a key and writes the new one, so inserting an
      // existing id overwrites all six columns, created_at included.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `call_questions` (`id`,`person_id`,`text`,`keep`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CallQuestionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindText(3, entity.text)
        // keep is stored as 1 or 0; readers turn any nonzero value back into true.
        statement.bindLong(4, if (entity.keep) 1L else 0L)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
      }
    }
  }

  public override fun observeAll(): Flow<List<CallQuestionEntity>> {
    val _sql: String = "SELECT * FROM call_questions ORDER BY created_at ASC"
    // The false means no transaction, and the array names the table to watch; a write to
    // call_questions for any person runs the query again and emits a fresh list.
    return createFlow(__db, false, arrayOf("call_questions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by name, so decoding does not depend on the column order of SELECT *;
        // a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfKeep: Int = getColumnIndexOrThrow(_stmt, "keep")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CallQuestionEntity> = mutableListOf()
        // step() returns false after the last row, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: CallQuestionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpKeep: Boolean
          val _tmp: Int
          // Read as a long and narrowed to Int before the nonzero test.
          _tmp = _stmt.getLong(_columnIndexOfKeep).toInt()
          _tmpKeep = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CallQuestionEntity(_tmpId,_tmpPersonId,_tmpText,_tmpKeep,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally means a decoding error does not leave the prepared statement open.
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<CallQuestionEntity> {
    val _sql: String = "SELECT * FROM call_questions ORDER BY created_at ASC"
    // The true and false mean read-only and no transaction; the block runs once and its list is
    // returned.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfKeep: Int = getColumnIndexOrThrow(_stmt, "keep")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CallQuestionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallQuestionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpKeep: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfKeep).toInt()
          _tmpKeep = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CallQuestionEntity(_tmpId,_tmpPersonId,_tmpText,_tmpKeep,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same decoding as getAll, limited to one person and still ordered oldest first by created_at.
   */
  public override suspend fun getForPerson(personId: String): List<CallQuestionEntity> {
    val _sql: String = "SELECT * FROM call_questions WHERE person_id = ? ORDER BY created_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder is bound before stepping, at index 1 because SQLite counts
        // parameters from 1.
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfKeep: Int = getColumnIndexOrThrow(_stmt, "keep")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CallQuestionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallQuestionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpKeep: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfKeep).toInt()
          _tmpKeep = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CallQuestionEntity(_tmpId,_tmpPersonId,_tmpText,_tmpKeep,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: String): CallQuestionEntity? {
    val _sql: String = "SELECT * FROM call_questions WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfKeep: Int = getColumnIndexOrThrow(_stmt, "keep")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Only the first row is read; when no row has this id, the result is null.
        val _result: CallQuestionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpKeep: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfKeep).toInt()
          _tmpKeep = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CallQuestionEntity(_tmpId,_tmpPersonId,_tmpText,_tmpKeep,_tmpCreatedAt,_tmpUpdatedAt)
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
   * COUNT(*) always yields one row, so the else branch returning 0 is only a fallback.
   */
  public override suspend fun countForPerson(personId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM call_questions WHERE person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Index 0 is the single column of the COUNT result.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeForPerson(personId: String): Flow<List<CallQuestionEntity>> {
    val _sql: String = "SELECT * FROM call_questions WHERE person_id = ? ORDER BY created_at ASC"
    // The whole table is watched, so a change to another person's questions also runs this query
    // again and emits an equal list.
    return createFlow(__db, false, arrayOf("call_questions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfKeep: Int = getColumnIndexOrThrow(_stmt, "keep")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CallQuestionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallQuestionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpKeep: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfKeep).toInt()
          _tmpKeep = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CallQuestionEntity(_tmpId,_tmpPersonId,_tmpText,_tmpKeep,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Write path: not read-only and inside a transaction; it uses the same REPLACE insert as
   * insert(), so the two behave the same.
   */
  public override suspend fun upsert(entity: CallQuestionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallQuestionEntity.insert(_connection, entity)
  }

  public override suspend fun insert(entity: CallQuestionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallQuestionEntity.insert(_connection, entity)
  }

  public override suspend fun update(
    id: String,
    text: String,
    keep: Boolean,
    now: Long,
  ): Int {
    // Only text, keep and updated_at change; id, person_id and created_at keep their stored
    // values.
    val _sql: String = "UPDATE call_questions SET text = ?, keep = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, text)
        _argIndex = 2
        _stmt.bindLong(_argIndex, if (keep) 1L else 0L)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        _argIndex = 4
        _stmt.bindText(_argIndex, id)
        // step() executes the UPDATE; it returns no row to read.
        _stmt.step()
        // Returns the rows changed by this statement: 1 when the id exists and 0 when it does not,
        // so callers can detect a missing row.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateKeep(
    id: String,
    keep: Boolean,
    now: Long,
  ): Int {
    // Works like update() but leaves text unchanged.
    val _sql: String = "UPDATE call_questions SET keep = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, if (keep) 1L else 0L)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        // The id is bound third to match the position of the WHERE placeholder in the SQL.
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM call_questions WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one ? per id, so three ids give IN (?,?,?), and the loop below binds them in list order
    // starting at index 1.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the DELETE; the number of removed rows is not returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The whole list goes in one transaction.
   */
  public override suspend fun upsertAll(entities: List<CallQuestionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallQuestionEntity.insert(_connection, entities)
  }

  /**
   * Deleting an id that is not stored changes nothing and raises no error.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM call_questions WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    // With no WHERE clause, this clears every question for every person in one statement.
    val _sql: String = "DELETE FROM call_questions"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is plain text or integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
