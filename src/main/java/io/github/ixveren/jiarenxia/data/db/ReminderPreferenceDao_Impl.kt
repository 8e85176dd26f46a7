/*
 * Maps rows of the reminder_preferences table to ReminderPreferenceEntity objects and back for the
 * ReminderPreferenceDao contract, running every statement on the RoomDatabase passed to the
 * constructor. Two adapters built once in init hold the insert and update SQL and bind entity
 * fields in one fixed order. Each read prepares its statement on the connection it is handed,
 * looks up columns by name, steps through the rows and closes the statement in finally. One-shot
 * calls run through performSuspending, read-only for queries and inside a write transaction for
 * changes, while the observe methods return Flows from createFlow that re-run their query whenever
 * a watched table changes.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class ReminderPreferenceDao_Impl(
  __db: RoomDatabase,
) : ReminderPreferenceDao {
  /**
   * Single database shared by both adapters and every query below; all connections come from it.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert, so its SQL and binding are not rebuilt per
   * call.
   */
  private val __insertAdapterOfReminderPreferenceEntity: EntityInsertAdapter<ReminderPreferenceEntity>

  /**
   * Reused the same way for every update; its WHERE clause matches rows by the primary key id.
   */
  private val __updateAdapterOfReminderPreferenceEntity: EntityDeleteOrUpdateAdapter<ReminderPreferenceEntity>
  init {
    this.__db = __db
    // OR REPLACE: a row clashing on id or on the unique important_date_id is deleted first.
    this.__insertAdapterOfReminderPreferenceEntity = object : EntityInsertAdapter<ReminderPreferenceEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `reminder_preferences` (`id`,`important_date_id`,`enabled`,`created_at`,`updated_at`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReminderPreferenceEntity) {
        // Positions 1 to 5 follow the column list in createQuery; moving one without the other
        // would store values in the wrong columns.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.importantDateId)
        // SQLite has no boolean column, so enabled is stored as 1 or 0; the read paths turn any
        // nonzero value back into true.
        statement.bindLong(3, if (entity.enabled) 1L else 0L)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
      }
    }
    this.__updateAdapterOfReminderPreferenceEntity = object : EntityDeleteOrUpdateAdapter<ReminderPreferenceEntity>() {
      // The SET list rewrites id too, but it is bound to the same value as the WHERE key, so the
      // row keeps its key; an entity whose id has no row changes nothing, and OR ABORT undoes the
      // statement on a constraint clash.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `reminder_preferences` SET `id` = ?,`important_date_id` = ?,`enabled` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReminderPreferenceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.importantDateId)
        statement.bindLong(3, if (entity.enabled) 1L else 0L)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        // Position 6 fills the WHERE placeholder with the same id as position 1.
        statement.bindText(6, entity.id)
      }
    }
  }

  /**
   * Looks up the preference attached to one important date, returning null when no row matches.
   */
  public override suspend fun getForDate(dateId: String): ReminderPreferenceEntity? {
    val _sql: String = "SELECT * FROM reminder_preferences WHERE important_date_id = ?"
    // Runs read-only and outside a transaction, since the query only reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dateId)
        // Indexes are found by name rather than position because the query uses SELECT *; a
        // missing column throws instead of silently reading the wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfImportantDateId: Int = getColumnIndexOrThrow(_stmt, "important_date_id")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ReminderPreferenceEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpImportantDateId: String
          _tmpImportantDateId = _stmt.getText(_columnIndexOfImportantDateId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          // For example, a stored 1 gives true and a stored 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ReminderPreferenceEntity(_tmpId,_tmpImportantDateId,_tmpEnabled,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Runs even when a getter throws, so the prepared statement is never left open.
        _stmt.close()
      }
    }
  }

  /**
   * Lists preferences whose important date belongs to the given person and has one of the two
   * birthday types; a person with no such dates yields an empty list.
   */
  public override fun observeBirthdayPreferences(personId: String): Flow<List<ReminderPreferenceEntity>> {
    val _sql: String = "SELECT p.* FROM reminder_preferences p INNER JOIN important_dates d ON p.important_date_id = d.id WHERE d.person_id = ? AND d.type IN ('BIRTHDAY_SOLAR','BIRTHDAY_LUNAR')"
    // Both tables are watched, so a change to either re-runs the query.
    return createFlow(__db, false, arrayOf("reminder_preferences", "important_dates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        // Name lookups stay unambiguous because p.* returns only reminder_preferences columns, so
        // the id column of important_dates never appears in the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfImportantDateId: Int = getColumnIndexOrThrow(_stmt, "important_date_id")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ReminderPreferenceEntity> = mutableListOf()
        // Every matching row is collected; zero rows gives an empty list, never null.
        while (_stmt.step()) {
          val _item: ReminderPreferenceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpImportantDateId: String
          _tmpImportantDateId = _stmt.getText(_columnIndexOfImportantDateId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ReminderPreferenceEntity(_tmpId,_tmpImportantDateId,_tmpEnabled,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the replacing insert inside a write transaction, so callers can use it both to create and
   * to overwrite a preference.
   */
  public override suspend fun insert(entity: ReminderPreferenceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReminderPreferenceEntity.insert(_connection, entity)
  }

  /**
   * Runs the update in a write transaction; the affected-row count from handle is dropped, so
   * updating an id that has no row completes silently.
   */
  public override suspend fun update(entity: ReminderPreferenceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReminderPreferenceEntity.handle(_connection, entity)
  }

  /**
   * Reads every row once; with no ORDER BY, the list order is whatever SQLite yields.
   */
  public override suspend fun getAll(): List<ReminderPreferenceEntity> {
    val _sql: String = "SELECT * FROM reminder_preferences"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfImportantDateId: Int = getColumnIndexOrThrow(_stmt, "important_date_id")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ReminderPreferenceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReminderPreferenceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpImportantDateId: String
          _tmpImportantDateId = _stmt.getText(_columnIndexOfImportantDateId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ReminderPreferenceEntity(_tmpId,_tmpImportantDateId,_tmpEnabled,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as getAll, but as a Flow that emits a fresh full list after each change to
   * reminder_preferences.
   */
  public override fun observeAll(): Flow<List<ReminderPreferenceEntity>> {
    val _sql: String = "SELECT * FROM reminder_preferences"
    return createFlow(__db, false, arrayOf("reminder_preferences")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfImportantDateId: Int = getColumnIndexOrThrow(_stmt, "important_date_id")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ReminderPreferenceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReminderPreferenceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpImportantDateId: String
          _tmpImportantDateId = _stmt.getText(_columnIndexOfImportantDateId)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ReminderPreferenceEntity(_tmpId,_tmpImportantDateId,_tmpEnabled,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the single COUNT(*) value from column 0; the 0 fallback only applies if stepping yields
   * no row.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM reminder_preferences"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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

  /**
   * Removes every row in a write transaction; observers of reminder_preferences then receive an
   * empty list.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM reminder_preferences"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // DELETE returns no rows, so the step result is ignored; the single step is what executes
        // it.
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
