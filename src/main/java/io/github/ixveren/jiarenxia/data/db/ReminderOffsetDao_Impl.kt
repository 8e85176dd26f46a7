/*
 * Reads and writes reminder_offsets rows through prepared SQLite statements on the Room database.
 * insertAll writes through one insert adapter built in init. Every other method prepares its own
 * statement, binds arguments by position, steps through the rows and closes the statement in a
 * finally block. Suspending methods run through performSuspending: reads are read-only, and writes
 * run inside a transaction. The observe methods return Flows from createFlow, which re-run the
 * query when a listed table changes. Each row maps to ReminderOffsetEntity by column name, with
 * days_before read as a long and narrowed to Int.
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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "NAME_SHADOWING", "LocalVariableName")
public class ReminderOffsetDao_Impl(
  __db: RoomDatabase,
) : ReminderOffsetDao {
  /**
   * The single database that every query, insert and Flow in this class runs against.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertAll call, so the insert SQL and the binding order
   * are defined in one place.
   */
  private val __insertAdapterOfReminderOffsetEntity:
      EntityInsertAdapter<ReminderOffsetEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfReminderOffsetEntity =
        object : EntityInsertAdapter<ReminderOffsetEntity>() {
          // With OR ABORT, a row whose id already exists fails with a constraint error instead of
          // replacing or skipping the stored row.
          override fun createQuery(): String =
              "INSERT OR ABORT INTO `reminder_offsets` (`id`,`reminder_preference_id`,`days_before`) VALUES (?,?,?)"

          // Positions 1 to 3 follow the column list in createQuery. daysBefore is widened to a
          // long because SQLite binds integers as 64-bit values.
          override fun bind(statement: SQLiteStatement, entity: ReminderOffsetEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.reminderPreferenceId)
            statement.bindLong(3, entity.daysBefore.toLong())
          }
        }
  }

  /**
   * The list is written inside one transaction. An exception on any row, such as a duplicate id,
   * propagates and rolls back the rows already inserted from this list. An empty list writes
   * nothing.
   */
  public override suspend fun insertAll(entities: List<ReminderOffsetEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReminderOffsetEntity.insert(_connection, entities)
  }

  /**
   * Returns every offset of one preference, or an empty list if it has none. The filter column is
   * indexed on the entity.
   */
  public override suspend fun getForPreference(preferenceId: String): List<ReminderOffsetEntity> {
    val _sql: String = "SELECT * FROM reminder_offsets WHERE reminder_preference_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, preferenceId)
        // Column positions are resolved by name once, before the loop. Because the query uses
        // SELECT *, a missing column throws here instead of returning wrong fields.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReminderPreferenceId: Int = getColumnIndexOrThrow(_stmt,
            "reminder_preference_id")
        val _columnIndexOfDaysBefore: Int = getColumnIndexOrThrow(_stmt, "days_before")
        val _result: MutableList<ReminderOffsetEntity> = mutableListOf()
        // step() returns false after the last row, so a query with no matches yields the empty
        // list.
        while (_stmt.step()) {
          val _item: ReminderOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpReminderPreferenceId: String
          _tmpReminderPreferenceId = _stmt.getText(_columnIndexOfReminderPreferenceId)
          val _tmpDaysBefore: Int
          // Values only reach this column from an Int through bindLong, so narrowing back to Int
          // keeps them unchanged.
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item = ReminderOffsetEntity(_tmpId,_tmpReminderPreferenceId,_tmpDaysBefore)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or row mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Walks from offset to preference to important date, keeping dates of this person typed as
   * either solar or lunar birthday. A person with both birthday types gets the offsets of both in
   * one list.
   */
  public override fun observeBirthdayForPerson(personId: String): Flow<List<ReminderOffsetEntity>> {
    val _sql: String =
        "SELECT o.* FROM reminder_offsets o INNER JOIN reminder_preferences p ON o.reminder_preference_id = p.id INNER JOIN important_dates d ON p.important_date_id = d.id WHERE d.person_id = ? AND d.type IN ('BIRTHDAY_SOLAR','BIRTHDAY_LUNAR')"
    // All three joined tables are watched, so changing a date's type or a preference's date link
    // also re-emits, not only edits to offsets.
    return createFlow(__db, false, arrayOf("reminder_offsets", "reminder_preferences",
        "important_dates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReminderPreferenceId: Int = getColumnIndexOrThrow(_stmt,
            "reminder_preference_id")
        val _columnIndexOfDaysBefore: Int = getColumnIndexOrThrow(_stmt, "days_before")
        val _result: MutableList<ReminderOffsetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReminderOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpReminderPreferenceId: String
          _tmpReminderPreferenceId = _stmt.getText(_columnIndexOfReminderPreferenceId)
          val _tmpDaysBefore: Int
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item = ReminderOffsetEntity(_tmpId,_tmpReminderPreferenceId,_tmpDaysBefore)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getForPreference but with no filter, so the whole table is loaded into memory
   * at once.
   */
  public override suspend fun getAll(): List<ReminderOffsetEntity> {
    val _sql: String = "SELECT * FROM reminder_offsets"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReminderPreferenceId: Int = getColumnIndexOrThrow(_stmt,
            "reminder_preference_id")
        val _columnIndexOfDaysBefore: Int = getColumnIndexOrThrow(_stmt, "days_before")
        val _result: MutableList<ReminderOffsetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReminderOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpReminderPreferenceId: String
          _tmpReminderPreferenceId = _stmt.getText(_columnIndexOfReminderPreferenceId)
          val _tmpDaysBefore: Int
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item = ReminderOffsetEntity(_tmpId,_tmpReminderPreferenceId,_tmpDaysBefore)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only reminder_offsets is watched, because the query reads no other table.
   */
  public override fun observeAll(): Flow<List<ReminderOffsetEntity>> {
    val _sql: String = "SELECT * FROM reminder_offsets"
    return createFlow(__db, false, arrayOf("reminder_offsets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReminderPreferenceId: Int = getColumnIndexOrThrow(_stmt,
            "reminder_preference_id")
        val _columnIndexOfDaysBefore: Int = getColumnIndexOrThrow(_stmt, "days_before")
        val _result: MutableList<ReminderOffsetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReminderOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpReminderPreferenceId: String
          _tmpReminderPreferenceId = _stmt.getText(_columnIndexOfReminderPreferenceId)
          val _tmpDaysBefore: Int
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item = ReminderOffsetEntity(_tmpId,_tmpReminderPreferenceId,_tmpDaysBefore)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields exactly one row, read from column 0 because the aggregate has no column
   * name. The else branch returning 0 is only reached if no row comes back.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM reminder_offsets"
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
   * A single step() runs the DELETE. Matching no rows is not an error, and the number of deleted
   * rows is not reported.
   */
  public override suspend fun deleteForPreference(preferenceId: String): Unit {
    val _sql: String = "DELETE FROM reminder_offsets WHERE reminder_preference_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, preferenceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every offset inside a write transaction; the parent preferences are left untouched.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM reminder_offsets"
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
   * Empty because every column maps straight to a text or integer SQLite type with no type
   * converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
