/*
 * Reads and writes ImportantDateEntity rows in the important_dates table through Room's
 * connection-based SQLite API. Writes use two adapters built once in init; each binds all eleven
 * columns in a fixed order, storing enums as their name text and the leap-month flag as 1 or 0.
 * Each read prepares a statement, looks up every column index by name, and steps through the rows.
 * It rebuilds each entity positionally and closes the statement in a finally block. The observe
 * methods wrap these reads in a Flow that re-runs after writes to important_dates, while the
 * suspend methods run once. Stored enum text is mapped back by private functions that throw on
 * unknown names, so one such row makes the whole read throw.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for important_dates. "Birthdays" are the rows of either birthday type, solar and lunar.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class ImportantDateDao_Impl(
  __db: RoomDatabase,
) : ImportantDateDao {
  /**
   * Database that supplies the connections every query and write in this class runs on; assigned
   * once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Binds an entity into an INSERT OR ABORT, so a row that breaks a table constraint aborts the
   * statement instead of replacing the existing row.
   */
  private val __insertAdapterOfImportantDateEntity: EntityInsertAdapter<ImportantDateEntity>

  /**
   * Binds an entity into a full-row UPDATE keyed by id; built once and reused by every update
   * call.
   */
  private val __updateAdapterOfImportantDateEntity: EntityDeleteOrUpdateAdapter<ImportantDateEntity>
  /**
   * Both adapters are created here rather than per call, so each insert or update reuses the same
   * SQL text and binding code.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfImportantDateEntity = object : EntityInsertAdapter<ImportantDateEntity>() {
      // The column list fixes the meaning of placeholders 1 to 11; bind below must use exactly
      // this order.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `important_dates` (`id`,`person_id`,`type`,`year`,`month`,`day`,`calendar_type`,`is_leap_month`,`note`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indices start at 1 and follow the column list in createQuery. Moving a column
      // in the SQL without renumbering here writes values into the wrong columns without any
      // error.
      protected override fun bind(statement: SQLiteStatement, entity: ImportantDateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        // Type is stored as its name text, for example BIRTHDAY_LUNAR becomes "BIRTHDAY_LUNAR".
        // This is the text the readers map back and the birthday filters compare against.
        statement.bindText(3, __ImportantDateType_enumToString(entity.type))
        // An unknown year is written as SQL NULL rather than a number, so readers can tell it
        // apart from a real value through isNull.
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpYear.toLong())
        }
        // Month and day are stored as plain integers with no range check here, so any Int the
        // entity holds is written unchanged.
        statement.bindLong(5, entity.month.toLong())
        statement.bindLong(6, entity.day.toLong())
        // Calendar type is also stored as name text, "SOLAR" or "LUNAR", and must match
        // __CalendarType_stringToEnum on the way back.
        statement.bindText(7, __CalendarType_enumToString(entity.calendarType))
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readers treat any
        // nonzero value as true.
        statement.bindLong(8, if (entity.isLeapMonth) 1L else 0L)
        // A null note becomes SQL NULL instead of empty text, so a read returns null rather than
        // "".
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpNote)
        }
        // Both timestamps are stored as the raw Long values the entity holds, with no conversion
        // in either direction.
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
      }
    }
    // Rewrites every column, id included, of the row whose id matches the entity's id.
    this.__updateAdapterOfImportantDateEntity = object : EntityDeleteOrUpdateAdapter<ImportantDateEntity>() {
      // The SET list has the same eleven columns in the same order as the insert, plus a twelfth
      // placeholder for the WHERE clause.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `important_dates` SET `id` = ?,`person_id` = ?,`type` = ?,`year` = ?,`month` = ?,`day` = ?,`calendar_type` = ?,`is_leap_month` = ?,`note` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      // Placeholders 1 to 11 mirror the insert binding exactly; only placeholder 12 is extra.
      protected override fun bind(statement: SQLiteStatement, entity: ImportantDateEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindText(3, __ImportantDateType_enumToString(entity.type))
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpYear.toLong())
        }
        statement.bindLong(5, entity.month.toLong())
        statement.bindLong(6, entity.day.toLong())
        statement.bindText(7, __CalendarType_enumToString(entity.calendarType))
        statement.bindLong(8, if (entity.isLeapMonth) 1L else 0L)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpNote)
        }
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
        // The WHERE id is bound to the same value as placeholder 1, so id is rewritten with itself
        // and the row is found by the entity's current id. An entity whose id is not in the table
        // changes no row.
        statement.bindText(12, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction, so a statement aborted by a constraint
   * rolls back and reaches the caller as an exception from this suspend call.
   */
  public override suspend fun insert(entity: ImportantDateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfImportantDateEntity.insert(_connection, entity)
  }

  /**
   * Same writable, transactional setup as insert. The result is Unit, so the caller gets no count
   * of changed rows and cannot tell a matched id from an unmatched one.
   */
  public override suspend fun update(entity: ImportantDateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfImportantDateEntity.handle(_connection, entity)
  }

  /**
   * Returns a Flow that runs the query when collected and again after each write to
   * important_dates, emitting a new list every time. Sorting uses the numbers only and not the
   * calendar type, so a lunar 1/15 comes before a solar 1/20.
   */
  public override fun observeAllDates(): Flow<List<ImportantDateEntity>> {
    // Ties on month and day are ordered by the type text. For rows (3,5,WEDDING_ANNIVERSARY),
    // (1,20,BIRTHDAY_SOLAR) and (3,5,BIRTHDAY_LUNAR), the order is 1/20 solar, then 3/5 lunar,
    // then 3/5 wedding.
    val _sql: String = "SELECT * FROM important_dates ORDER BY month, day, type"
    // The table array tells Room which table to watch; a write to any other table does not re-run
    // this query.
    return createFlow(__db, false, arrayOf("important_dates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name on each run instead of assumed from SELECT *, so a
        // different physical column order still reads correctly; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Starts empty, so a table with no rows emits an empty list rather than null.
        val _result: MutableList<ImportantDateEntity> = mutableListOf()
        // Each step advances to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: ImportantDateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          // Unknown type text, such as different casing, throws IllegalArgumentException and fails
          // the whole read, not just this row.
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          // Year stays nullable because getLong on a NULL column would give 0, which could not be
          // told apart from a stored 0.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            // The Long from SQLite is narrowed with toInt, which keeps only the low 32 bits;
            // values written by the adapters above always fit.
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          // Read as an integer and compared with 0, so 1 gives true, 0 gives false, and any other
          // nonzero number also gives true.
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional, so their order must match the ImportantDateEntity
          // constructor; swapping month and day here would compile without error.
          _item = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when an enum mapper or
        // getColumnIndexOrThrow throws partway through.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observeAllDates with the same SQL and ordering, for callers that need a
   * snapshot rather than a stream.
   */
  public override suspend fun getAllDates(): List<ImportantDateEntity> {
    val _sql: String = "SELECT * FROM important_dates ORDER BY month, day, type"
    // Read-only and without a transaction, so it can run on a reader connection; a single SELECT
    // needs no transaction to be consistent.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ImportantDateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImportantDateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row with this id, or null when none exists.
   */
  public override suspend fun getById(id: String): ImportantDateEntity? {
    val _sql: String = "SELECT * FROM important_dates WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as a parameter instead of concatenated into the SQL, so any text, quotes
        // included, is compared literally.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Only the first row is read; with no match, step returns false and the result is null.
        val _result: ImportantDateEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Takes type as raw text, not the enum, so it matches only an exact stored name such as
   * "BIRTHDAY_SOLAR". Other casing returns null. With several matches, the first row is returned,
   * in an order the query leaves unspecified.
   */
  public override suspend fun getByPersonAndType(personId: String, type: String): ImportantDateEntity? {
    val _sql: String = "SELECT * FROM important_dates WHERE type = ? AND person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholder order follows the SQL, type first and person second, which is the reverse of
        // the parameter order.
        _stmt.bindText(_argIndex, type)
        _argIndex = 2
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ImportantDateEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Streams every solar and lunar birthday across all people, ordered only by month and day. Rows
   * with equal month and day come in an order the query leaves unspecified.
   */
  public override fun observeBirthdays(): Flow<List<ImportantDateEntity>> {
    // The two types are placeholders rather than literals, so the text compared always comes from
    // the same mapper the insert adapter used.
    val _sql: String = "SELECT * FROM important_dates WHERE type IN (?, ?) ORDER BY month, day"
    return createFlow(__db, false, arrayOf("important_dates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders 1 and 2 get the stored names of the two birthday types through the mapper
        // instead of hard-coded strings.
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_SOLAR))
        _argIndex = 2
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_LUNAR))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ImportantDateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImportantDateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Snapshot form of the unfiltered birthday query; it has the same filter and ordering but runs
   * once on a read-only connection.
   */
  public override suspend fun getBirthdays(): List<ImportantDateEntity> {
    val _sql: String = "SELECT * FROM important_dates WHERE type IN (?, ?) ORDER BY month, day"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_SOLAR))
        _argIndex = 2
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_LUNAR))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ImportantDateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImportantDateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overload limited to one person's birthdays, usually zero to two rows, still ordered by month
   * then day.
   */
  public override fun observeBirthdays(personId: String): Flow<List<ImportantDateEntity>> {
    val _sql: String = "SELECT * FROM important_dates WHERE type IN (?, ?) AND person_id = ? ORDER BY month, day"
    return createFlow(__db, false, arrayOf("important_dates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_SOLAR))
        _argIndex = 2
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_LUNAR))
        _argIndex = 3
        // The person id is the third placeholder, after the two birthday type names.
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ImportantDateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImportantDateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Snapshot counterpart of the per-person birthday Flow; an unknown personId yields an empty
   * list, not an error.
   */
  public override suspend fun getBirthdays(personId: String): List<ImportantDateEntity> {
    val _sql: String = "SELECT * FROM important_dates WHERE type IN (?, ?) AND person_id = ? ORDER BY month, day"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_SOLAR))
        _argIndex = 2
        _stmt.bindText(_argIndex, __ImportantDateType_enumToString(ImportantDateType.BIRTHDAY_LUNAR))
        _argIndex = 3
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfCalendarType: Int = getColumnIndexOrThrow(_stmt, "calendar_type")
        val _columnIndexOfIsLeapMonth: Int = getColumnIndexOrThrow(_stmt, "is_leap_month")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ImportantDateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImportantDateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpType: ImportantDateType
          _tmpType = __ImportantDateType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpCalendarType: CalendarType
          _tmpCalendarType = __CalendarType_stringToEnum(_stmt.getText(_columnIndexOfCalendarType))
          val _tmpIsLeapMonth: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLeapMonth).toInt()
          _tmpIsLeapMonth = _tmp != 0
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ImportantDateEntity(_tmpId,_tmpPersonId,_tmpType,_tmpYear,_tmpMonth,_tmpDay,_tmpCalendarType,_tmpIsLeapMonth,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row matching both the raw type text and the person, whether that is none, one or
   * many. Nothing reports how many were deleted.
   */
  public override suspend fun deleteByPersonAndType(personId: String, type: String) {
    val _sql: String = "DELETE FROM important_dates WHERE type = ? AND person_id = ?"
    // Runs in a write transaction like insert and update, so observing Flows re-run once it
    // finishes.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        _argIndex = 2
        _stmt.bindText(_argIndex, personId)
        // One step runs the DELETE; it returns no rows, so the Boolean from step is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the whole table in one statement inside a transaction; active observers then emit
   * empty lists.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM important_dates"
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
   * Returns the number of rows in important_dates, for example 0 for an empty table.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM important_dates"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields exactly one row, so the else branch only guards against a step
        // that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read from column 0, the only column in the result, and narrowed from Long
          // to Int.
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
   * The birthday queries bind their two types through this mapping, so they match the
   * stored text of BIRTHDAY_SOLAR and BIRTHDAY_LUNAR.
   */
  private fun __ImportantDateType_enumToString(_value: ImportantDateType): String = when (_value) {
    // Each text must match its branch in __ImportantDateType_stringToEnum. Changing one side alone
    // leaves rows written with the new text unreadable.
    ImportantDateType.BIRTHDAY_SOLAR -> "BIRTHDAY_SOLAR"
    ImportantDateType.BIRTHDAY_LUNAR -> "BIRTHDAY_LUNAR"
    ImportantDateType.DEATH_ANNIVERSARY -> "DEATH_ANNIVERSARY"
    ImportantDateType.WEDDING_ANNIVERSARY -> "WEDDING_ANNIVERSARY"
    ImportantDateType.LICENSE_ANNIVERSARY -> "LICENSE_ANNIVERSARY"
    ImportantDateType.DATING_ANNIVERSARY -> "DATING_ANNIVERSARY"
  }

  /**
   * This when lists every CalendarType, so a new constant needs a branch here before the code
   * compiles. The reverse mapper would still compile and then throw on that text when reading.
   */
  private fun __CalendarType_enumToString(_value: CalendarType): String = when (_value) {
    CalendarType.SOLAR -> "SOLAR"
    CalendarType.LUNAR -> "LUNAR"
  }

  /**
   * Matching is exact and case-sensitive, so "birthday_solar" falls to else and throws, failing
   * the query that read the row.
   */
  private fun __ImportantDateType_stringToEnum(_value: String): ImportantDateType = when (_value) {
    "BIRTHDAY_SOLAR" -> ImportantDateType.BIRTHDAY_SOLAR
    "BIRTHDAY_LUNAR" -> ImportantDateType.BIRTHDAY_LUNAR
    "DEATH_ANNIVERSARY" -> ImportantDateType.DEATH_ANNIVERSARY
    "WEDDING_ANNIVERSARY" -> ImportantDateType.WEDDING_ANNIVERSARY
    "LICENSE_ANNIVERSARY" -> ImportantDateType.LICENSE_ANNIVERSARY
    "DATING_ANNIVERSARY" -> ImportantDateType.DATING_ANNIVERSARY
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Only "SOLAR" and "LUNAR" are accepted; any other calendar_type text throws and stops the read
   * in progress.
   */
  private fun __CalendarType_stringToEnum(_value: String): CalendarType = when (_value) {
    "SOLAR" -> CalendarType.SOLAR
    "LUNAR" -> CalendarType.LUNAR
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Holds no state; its only member reports the converters this DAO depends on.
   */
  public companion object {
    /**
     * Enum columns go through the private mappers above, so no type converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
