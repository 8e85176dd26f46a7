/*
 * Reads and writes rows of the contact_logs table through Room for the ContactLogDao interface.
 * Inserts go through two adapters built once in init, and deletes through one-off statements;
 * performSuspending runs each of them as a write inside a transaction. Reads prepare a SELECT,
 * bind any person id, map each row to a ContactLogEntity by looking up column indexes by name, and
 * close the statement in a finally block. The observe methods wrap that read in createFlow keyed
 * on contact_logs, so they re-query and emit a fresh list whenever the table is written, while
 * getAll and latestForPerson read once.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ContactLogDao_Impl(
  __db: RoomDatabase,
) : ContactLogDao {
  /**
   * Every query and insert in this class runs against this database, set in init from the
   * constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Adapter for single-row insert; its conflict rule differs from the one below, so swapping the
   * two changes how duplicate ids behave.
   */
  private val __insertAdapterOfContactLogEntity: EntityInsertAdapter<ContactLogEntity>

  private val __insertAdapterOfContactLogEntity_1: EntityInsertAdapter<ContactLogEntity>
  /**
   * Both adapters are created once here and reused by every insert call.
   */
  init {
    this.__db = __db
    // This adapter serves insert. Bind indices start at 1 and must follow the
    // column order in this statement.
    this.__insertAdapterOfContactLogEntity = object : EntityInsertAdapter<ContactLogEntity>() {
      // With OR REPLACE, a row whose id already exists replaces the stored row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `contact_logs` (`id`,`person_id`,`at_millis`,`method`,`note`,`created_at`) VALUES (?,?,?,?,?,?)"

      // Binds the entity's six fields to positions 1 to 6; adding a column means changing both the
      // query text and these positions.
      protected override fun bind(statement: SQLiteStatement, entity: ContactLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindLong(3, entity.atMillis)
        statement.bindText(4, entity.method)
        // note is the only nullable field, so a null note is stored as SQL NULL rather than as
        // text.
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        statement.bindLong(6, entity.createdAt)
      }
    }
    // This adapter serves insertAll. A row whose id already exists is skipped.
    this.__insertAdapterOfContactLogEntity_1 = object : EntityInsertAdapter<ContactLogEntity>() {
      // Same columns and binding as the adapter above; only the conflict clause differs.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `contact_logs` (`id`,`person_id`,`at_millis`,`method`,`note`,`created_at`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ContactLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindLong(3, entity.atMillis)
        statement.bindText(4, entity.method)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        statement.bindLong(6, entity.createdAt)
      }
    }
  }

  /**
   * Runs as a write inside a transaction. A duplicate id replaces the stored row.
   */
  public override suspend fun insert(entity: ContactLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContactLogEntity.insert(_connection, entity)
  }

  /**
   * All rows share one transaction. A row whose id is already stored is skipped and the rest
   * are kept. An empty list writes nothing.
   */
  public override suspend fun insertAll(entities: List<ContactLogEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContactLogEntity_1.insert(_connection, entities)
  }

  /**
   * Emits the whole table again after every write to contact_logs, oldest contact first.
   */
  public override fun observeAll(): Flow<List<ContactLogEntity>> {
    // With no tie-breaker, rows with equal at_millis come back in no fixed order.
    val _sql: String = "SELECT * FROM contact_logs ORDER BY at_millis"
    // The false argument runs the query outside a transaction, and the table list makes the flow
    // re-run this block after any write to contact_logs.
    return createFlow(__db, false, arrayOf("contact_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so the order of SELECT * does not matter, and a missing
        // column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfAtMillis: Int = getColumnIndexOrThrow(_stmt, "at_millis")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        // An empty table yields an empty list, not null.
        val _result: MutableList<ContactLogEntity> = mutableListOf()
        // step returns true for each row and false once the rows are used up.
        while (_stmt.step()) {
          val _item: ContactLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpAtMillis: Long
          _tmpAtMillis = _stmt.getLong(_columnIndexOfAtMillis)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          // Only note is checked for NULL because it is the only nullable property of
          // ContactLogEntity.
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Constructor arguments follow the entity's declared property order.
          _item = ContactLogEntity(_tmpId,_tmpPersonId,_tmpAtMillis,_tmpMethod,_tmpNote,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as observeAll, but runs once on a read-only connection without a
   * transaction and returns a single snapshot list.
   */
  public override suspend fun getAll(): List<ContactLogEntity> {
    val _sql: String = "SELECT * FROM contact_logs ORDER BY at_millis"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfAtMillis: Int = getColumnIndexOrThrow(_stmt, "at_millis")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<ContactLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpAtMillis: Long
          _tmpAtMillis = _stmt.getLong(_columnIndexOfAtMillis)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ContactLogEntity(_tmpId,_tmpPersonId,_tmpAtMillis,_tmpMethod,_tmpNote,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one person's logs newest first, the reverse of observeAll; because the flow is keyed on
   * the whole table, a write for any person makes it re-query and emit again.
   */
  public override fun observeForPerson(personId: String): Flow<List<ContactLogEntity>> {
    val _sql: String = "SELECT * FROM contact_logs WHERE person_id = ? ORDER BY at_millis DESC"
    return createFlow(__db, false, arrayOf("contact_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // There is only one placeholder, so the index stays at 1.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfAtMillis: Int = getColumnIndexOrThrow(_stmt, "at_millis")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<ContactLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpAtMillis: Long
          _tmpAtMillis = _stmt.getLong(_columnIndexOfAtMillis)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ContactLogEntity(_tmpId,_tmpPersonId,_tmpAtMillis,_tmpMethod,_tmpNote,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the person's log with the largest at_millis, or null when the person has none; for
   * rows at 100, 300 and 200 it returns the one at 300.
   */
  public override suspend fun latestForPerson(personId: String): ContactLogEntity? {
    val _sql: String = "SELECT * FROM contact_logs WHERE person_id = ? ORDER BY at_millis DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfAtMillis: Int = getColumnIndexOrThrow(_stmt, "at_millis")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        // step is called at most once because LIMIT 1 leaves at most one row.
        val _result: ContactLogEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpAtMillis: Long
          _tmpAtMillis = _stmt.getLong(_columnIndexOfAtMillis)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = ContactLogEntity(_tmpId,_tmpPersonId,_tmpAtMillis,_tmpMethod,_tmpNote,_tmpCreatedAt)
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
   * Deletes the row with this id inside a write transaction; an id that matches no row deletes
   * nothing and raises no error.
   */
  public override suspend fun delete(id: String): Unit {
    val _sql: String = "DELETE FROM contact_logs WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        // A DELETE returns no rows, so a single step runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row; open observeAll and observeForPerson flows then re-query and emit empty
   * lists.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM contact_logs"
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
   * No converter classes are listed, since every field is a String, String? or Long that binds
   * directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
