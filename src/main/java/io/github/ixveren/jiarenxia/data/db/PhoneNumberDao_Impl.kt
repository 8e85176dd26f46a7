/*
 * Reads and writes rows of phone_numbers, turning each row into a PhoneNumberEntity and each
 * entity back into a row. Writes run as transactions through performSuspending, and one-shot reads
 * run read-only. The observe methods pass the same SELECTs to createFlow on phone_numbers, so the
 * query runs again after that table changes. Reads for one person filter on person_id and sort by
 * created_at; reads of the whole table apply no order. deleteByIds builds its SQL with one
 * placeholder per id before entering the transaction.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.github.ixveren.jiarenxia.core.model.PhoneLabel
import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for phone_numbers. The table has no sort column: a person's phones come back by
 * created_at, which the repository offsets by the draft index so they keep the order entered.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class PhoneNumberDao_Impl(
  __db: RoomDatabase,
) : PhoneNumberDao {
  /**
   * Shared by every method; each call takes its connection from it.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused. A duplicate id makes the OR ABORT insert throw out of insert.
   */
  private val __insertAdapterOfPhoneNumberEntity: EntityInsertAdapter<PhoneNumberEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private val __updateAdapterOfPhoneNumberEntity: EntityDeleteOrUpdateAdapter<PhoneNumberEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPhoneNumberEntity = object : EntityInsertAdapter<PhoneNumberEntity>() {
      // Nine placeholders bound by position: 1 is id, 2 is person_id, 6 is is_primary and 9 is
      // updated_at.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `phone_numbers` (`id`,`person_id`,`number`,`label`,`status`,`is_primary`,`note`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PhoneNumberEntity) {
        statement.bindText(1, entity.id)
        // person_id is bound exactly as given. This class does not check that a person with that
        // id exists.
        statement.bindText(2, entity.personId)
        statement.bindText(3, entity.number)
        // Label and status are stored as constant names, so PhoneLabel.BACKUP is written as
        // BACKUP.
        statement.bindText(4, __PhoneLabel_enumToString(entity.label))
        statement.bindText(5, __PhoneStatus_enumToString(entity.status))
        // true is written as 1 and false as 0. The readers treat any nonzero value as true.
        statement.bindLong(6, if (entity.isPrimary) 1L else 0L)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          // A null note becomes SQL NULL and reads back as null.
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpNote)
        }
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
      }
    }
    this.__updateAdapterOfPhoneNumberEntity = object : EntityDeleteOrUpdateAdapter<PhoneNumberEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `phone_numbers` SET `id` = ?,`person_id` = ?,`number` = ?,`label` = ?,`status` = ?,`is_primary` = ?,`note` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhoneNumberEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.personId)
        statement.bindText(3, entity.number)
        statement.bindText(4, __PhoneLabel_enumToString(entity.label))
        statement.bindText(5, __PhoneStatus_enumToString(entity.status))
        statement.bindLong(6, if (entity.isPrimary) 1L else 0L)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpNote)
        }
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        // Parameter 10 is the WHERE key, the same id written at parameter 1, so a phone's id never
        // changes through update.
        statement.bindText(10, entity.id)
      }
    }
  }

  /**
   * Emits one person's phones oldest first, and again after every change to phone_numbers,
   * including changes to other persons' phones.
   */
  public override fun observeForPerson(personId: String): Flow<List<PhoneNumberEntity>> {
    val _sql: String = "SELECT * FROM phone_numbers WHERE person_id = ? ORDER BY created_at ASC"
    // Only phone_numbers is watched, so edits to the persons table do not run this again.
    return createFlow(__db, false, arrayOf("phone_numbers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A person id with no phones gives an empty list, not null.
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PhoneNumberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhoneNumberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpLabel: PhoneLabel
          // Unknown label or status text throws IllegalArgumentException. That fails the whole
          // read instead of dropping the row.
          _tmpLabel = __PhoneLabel_stringToEnum(_stmt.getText(_columnIndexOfLabel))
          val _tmpStatus: PhoneStatus
          _tmpStatus = __PhoneStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpIsPrimary: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPrimary).toInt()
          // Any nonzero is_primary reads as true. Nothing here stops several phones of one person
          // from all being primary.
          _tmpIsPrimary = _tmp != 0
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
          // Arguments are positional and follow PhoneNumberEntity's parameter order.
          _item = PhoneNumberEntity(_tmpId,_tmpPersonId,_tmpNumber,_tmpLabel,_tmpStatus,_tmpIsPrimary,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeForPerson with the same filter and order, run read-only and outside a
   * transaction.
   */
  public override suspend fun getForPerson(personId: String): List<PhoneNumberEntity> {
    val _sql: String = "SELECT * FROM phone_numbers WHERE person_id = ? ORDER BY created_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PhoneNumberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhoneNumberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpLabel: PhoneLabel
          _tmpLabel = __PhoneLabel_stringToEnum(_stmt.getText(_columnIndexOfLabel))
          val _tmpStatus: PhoneStatus
          _tmpStatus = __PhoneStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpIsPrimary: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPrimary).toInt()
          _tmpIsPrimary = _tmp != 0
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
          _item = PhoneNumberEntity(_tmpId,_tmpPersonId,_tmpNumber,_tmpLabel,_tmpStatus,_tmpIsPrimary,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<PhoneNumberEntity> {
    // No ORDER BY: rows come back in whatever order SQLite returns them, and callers must not rely
    // on that order.
    val _sql: String = "SELECT * FROM phone_numbers"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PhoneNumberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhoneNumberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpLabel: PhoneLabel
          _tmpLabel = __PhoneLabel_stringToEnum(_stmt.getText(_columnIndexOfLabel))
          val _tmpStatus: PhoneStatus
          _tmpStatus = __PhoneStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpIsPrimary: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPrimary).toInt()
          _tmpIsPrimary = _tmp != 0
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
          _item = PhoneNumberEntity(_tmpId,_tmpPersonId,_tmpNumber,_tmpLabel,_tmpStatus,_tmpIsPrimary,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<PhoneNumberEntity>> {
    // Same unordered query as getAll, emitted again as a new list after each change to
    // phone_numbers.
    val _sql: String = "SELECT * FROM phone_numbers"
    return createFlow(__db, false, arrayOf("phone_numbers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PhoneNumberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhoneNumberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpLabel: PhoneLabel
          _tmpLabel = __PhoneLabel_stringToEnum(_stmt.getText(_columnIndexOfLabel))
          val _tmpStatus: PhoneStatus
          _tmpStatus = __PhoneStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpIsPrimary: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPrimary).toInt()
          _tmpIsPrimary = _tmp != 0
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
          _item = PhoneNumberEntity(_tmpId,_tmpPersonId,_tmpNumber,_tmpLabel,_tmpStatus,_tmpIsPrimary,_tmpNote,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction. The adapter binds the entity and runs the insert once.
   */
  public override suspend fun insert(entity: PhoneNumberEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPhoneNumberEntity.insert(_connection, entity)
  }

  /**
   * The changed-row count from handle is dropped, so when a phone's id is missing, nothing is
   * updated and the caller cannot tell.
   */
  public override suspend fun update(entity: PhoneNumberEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPhoneNumberEntity.handle(_connection, entity)
  }

  public override suspend fun deleteByIds(ids: List<String>) {
    // The SQL depends on how many ids there are, so it is built on each call. For example, three
    // ids give DELETE FROM phone_numbers WHERE id IN (?,?,?).
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM phone_numbers WHERE id IN (")
    val _inputSize: Int = ids.size
    // A list longer than SQLite's limit on host parameters makes prepare fail.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Each id is its own bound parameter; an empty list gives IN (), which matches nothing.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids in list order to parameters 1, 2, 3 and onward, matching the placeholders.
        // A repeated id is simply bound twice.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every phone of every person; the Long result is narrowed to Int.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM phone_numbers"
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
   * Empties phone_numbers; the persons table is not touched by this statement.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM phone_numbers"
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
   * No else branch, so a new PhoneLabel constant stops this from compiling until it is mapped here
   * and in __PhoneLabel_stringToEnum.
   */
  private fun __PhoneLabel_enumToString(_value: PhoneLabel): String = when (_value) {
    PhoneLabel.MOBILE -> "MOBILE"
    PhoneLabel.WORK -> "WORK"
    PhoneLabel.HOME -> "HOME"
    PhoneLabel.BACKUP -> "BACKUP"
    PhoneLabel.OTHER -> "OTHER"
  }

  /**
   * Same rule for PhoneStatus: each new constant needs a branch here and in
   * __PhoneStatus_stringToEnum.
   */
  private fun __PhoneStatus_enumToString(_value: PhoneStatus): String = when (_value) {
    PhoneStatus.ACTIVE -> "ACTIVE"
    PhoneStatus.INACTIVE -> "INACTIVE"
  }

  /**
   * Exact, case-sensitive match on the stored name. Any other text throws, so a renamed constant
   * makes older rows unreadable.
   */
  private fun __PhoneLabel_stringToEnum(_value: String): PhoneLabel = when (_value) {
    "MOBILE" -> PhoneLabel.MOBILE
    "WORK" -> PhoneLabel.WORK
    "HOME" -> PhoneLabel.HOME
    "BACKUP" -> PhoneLabel.BACKUP
    "OTHER" -> PhoneLabel.OTHER
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Only ACTIVE and INACTIVE are accepted; any other stored value makes the read throw.
   */
  private fun __PhoneStatus_stringToEnum(_value: String): PhoneStatus = when (_value) {
    "ACTIVE" -> PhoneStatus.ACTIVE
    "INACTIVE" -> PhoneStatus.INACTIVE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Enum columns go through the private mappers above, so no type converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
