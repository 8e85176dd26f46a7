/*
 * Stores and reads rows of the SQLite table `relationships` for RelationshipDao through a
 * RoomDatabase, turning each row into a RelationshipEntity and back. One-shot reads and writes run
 * inside performSuspending, and the two observe methods return Flows built by createFlow that
 * re-run their query when the table changes. Every query method prepares a fresh statement, binds
 * its arguments, looks up columns by name, maps each row the same way and closes the statement in
 * a finally block. The two enum fields are kept as text through four private converters, and the
 * read side throws on any text it does not know.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds no mutable state apart from the two fields set once in init, so one instance can serve
 * every caller of the database it wraps.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class RelationshipDao_Impl(
  __db: RoomDatabase,
) : RelationshipDao {
  /**
   * The database that every method opens connections on; all reads, writes and Flow invalidation
   * go through it.
   */
  private val __db: RoomDatabase

  /**
   * Insert helper built once in init and reused by every insert call, so the INSERT text and the
   * binding logic live in one place.
   */
  private val __insertAdapterOfRelationshipEntity: EntityInsertAdapter<RelationshipEntity>
  /**
   * Assigns the database field before building the adapter; nothing in the adapter reads __db, so
   * the order only matters if that changes.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfRelationshipEntity = object : EntityInsertAdapter<RelationshipEntity>() {
      // OR ABORT means a constraint conflict stops the statement and raises an error instead of
      // replacing or skipping the existing row; the seven placeholders follow the column list in
      // this string.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `relationships` (`id`,`source_person_id`,`target_person_id`,`type`,`relative_age_order`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)"

      // Parameter indices 1 to 7 must match the column order in createQuery; reordering either
      // side without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: RelationshipEntity) {
        // The id and both person ids are bound as text; the signature of bindText takes non-null
        // values, so these entity fields cannot hold null here.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.sourcePersonId)
        statement.bindText(3, entity.targetPersonId)
        // Stores the enum as its constant name, for example RelationshipType.SPOUSE becomes
        // "SPOUSE", which the literal 'PARENT' and 'SPOUSE' filters in later queries depend on.
        statement.bindText(4, __RelationshipType_enumToString(entity.type))
        val _tmpRelativeAgeOrder: RelativeAgeOrder? = entity.relativeAgeOrder
        // A missing age order is written as SQL NULL rather than as text, and the readers check
        // isNull before converting, so the null survives a round trip.
        if (_tmpRelativeAgeOrder == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, __RelativeAgeOrder_enumToString(_tmpRelativeAgeOrder))
        }
        // Both timestamps are stored as 64-bit integers exactly as given, and no conversion or
        // clock call happens here.
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
      }
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction, so a constraint failure rolls
   * back and the exception reaches the caller.
   */
  public override suspend fun insert(entity: RelationshipEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfRelationshipEntity.insert(_connection, entity)
  }

  /**
   * Returns the row whose id matches, or null when none does; it reads only the first result row.
   */
  public override suspend fun getById(id: String): RelationshipEntity? {
    // The id is bound as a parameter rather than joined into the SQL, so any characters in it are
    // treated as data.
    val _sql: String = "SELECT * FROM relationships WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column positions are looked up by name because SELECT * gives no fixed order, and a
        // missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: RelationshipEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          // Text that matches no RelationshipType name throws IllegalArgumentException, which
          // aborts the whole read rather than skipping the row.
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // The constructor arguments are positional, so their order must match the
          // RelationshipEntity declaration.
          _result =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          // No matching row gives null, not an exception.
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or an enum
        // conversion throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the query when collected and again after each change to
   * `relationships`; every emission is a new list, and an empty table emits an empty list. No
   * ORDER BY is given, so row order is whatever SQLite returns.
   */
  public override fun observeAll(): Flow<List<RelationshipEntity>> {
    val _sql: String = "SELECT * FROM relationships"
    // The array names the tables whose changes trigger a re-run; a query that also read another
    // table would need that table added here to stay current.
    return createFlow(__db, false, arrayOf("relationships")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // A new list is built on every run, so lists already emitted are never changed afterwards.
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        // Reads rows until step returns false, so the loop body runs once per row and not at all
        // for an empty result.
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes a one-time snapshot of every row with the same mapping as observeAll, but on a read-only
   * connection with no change tracking.
   */
  public override suspend fun getAll(): List<RelationshipEntity> {
    val _sql: String = "SELECT * FROM relationships"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every relationship with the person on either end. A row whose source and target are
   * both personId matches both sides of the OR but is returned once, because the WHERE clause
   * filters rows and does not join them.
   */
  public override suspend fun getForPerson(personId: String): List<RelationshipEntity> {
    val _sql: String =
        "SELECT * FROM relationships WHERE source_person_id = ? OR target_person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each question mark is its own parameter, so the same id is bound at index 1 and again at
        // index 2.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        _argIndex = 2
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter as getForPerson, delivered as a Flow; personId is captured by the lambda and bound
   * again on every re-run.
   */
  public override fun observeForPerson(personId: String): Flow<List<RelationshipEntity>> {
    val _sql: String =
        "SELECT * FROM relationships WHERE source_person_id = ? OR target_person_id = ?"
    // Any change to `relationships` causes a re-run, including changes to rows that involve other
    // people, and each re-run emits a fresh list.
    return createFlow(__db, false, arrayOf("relationships")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        _argIndex = 2
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds rows linking a and b in either direction. For a = "p1" and b = "p2" the bound values are
   * p1, p2, p2, p1, which match p1 to p2 and p2 to p1; if a equals b both groups are the same
   * test, so each self-linked row appears once.
   */
  public override suspend fun getBetween(a: String, b: String): List<RelationshipEntity> {
    val _sql: String =
        "SELECT * FROM relationships WHERE (source_person_id = ? AND target_person_id = ?) OR (source_person_id = ? AND target_person_id = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order follows the placeholders from left to right: a then b for the first group, b
        // then a for the second.
        _stmt.bindText(_argIndex, a)
        _argIndex = 2
        _stmt.bindText(_argIndex, b)
        _argIndex = 3
        _stmt.bindText(_argIndex, b)
        _argIndex = 4
        _stmt.bindText(_argIndex, a)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns PARENT rows whose target column is personId. Together with getChildRecords this splits
   * PARENT rows by which end personId is on, and rows typed CHILD are matched by neither.
   */
  public override suspend fun getParentRecords(personId: String): List<RelationshipEntity> {
    // The literal 'PARENT' must equal the text __RelationshipType_enumToString writes for that
    // constant, or this filter would match nothing.
    val _sql: String =
        "SELECT * FROM relationships WHERE type = 'PARENT' AND target_person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns PARENT rows whose source column is personId, the opposite end from getParentRecords;
   * CHILD-typed rows are not included.
   */
  public override suspend fun getChildRecords(personId: String): List<RelationshipEntity> {
    val _sql: String =
        "SELECT * FROM relationships WHERE type = 'PARENT' AND source_person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns SPOUSE rows with personId on either end, so a link stored in one direction is still
   * found from both people.
   */
  public override suspend fun getSpouseRecords(personId: String): List<RelationshipEntity> {
    // The parentheses are needed because AND binds tighter than OR; without them the query would
    // also return rows of any type whose target is personId.
    val _sql: String =
        "SELECT * FROM relationships WHERE type = 'SPOUSE' AND (source_person_id = ? OR target_person_id = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // personId is bound at index 1 and again at index 2 for the two placeholders inside the
        // parentheses.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        _argIndex = 2
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourcePersonId: Int = getColumnIndexOrThrow(_stmt, "source_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRelativeAgeOrder: Int = getColumnIndexOrThrow(_stmt, "relative_age_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<RelationshipEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RelationshipEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourcePersonId: String
          _tmpSourcePersonId = _stmt.getText(_columnIndexOfSourcePersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpType: RelationshipType
          _tmpType = __RelationshipType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpRelativeAgeOrder: RelativeAgeOrder?
          if (_stmt.isNull(_columnIndexOfRelativeAgeOrder)) {
            _tmpRelativeAgeOrder = null
          } else {
            _tmpRelativeAgeOrder =
                __RelativeAgeOrder_stringToEnum(_stmt.getText(_columnIndexOfRelativeAgeOrder))
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RelationshipEntity(_tmpId,_tmpSourcePersonId,_tmpTargetPersonId,_tmpType,_tmpRelativeAgeOrder,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows in the table, which is 0 for an empty table.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM relationships"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) with no GROUP BY yields exactly one row, so the else branch that returns 0 runs
        // only if SQLite returns no row at all.
        if (_stmt.step()) {
          val _tmp: Int
          // SQLite returns the count as a 64-bit integer; toInt keeps only the low 32 bits of that
          // value.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this id inside a write transaction; an id that matches nothing changes
   * nothing and raises no error, and the caller is not told how many rows were removed.
   */
  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM relationships WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE to completion; its boolean result is ignored because a
        // DELETE returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the age order and the timestamp of one row and leaves the ids and the type as
   * they are; an unknown id updates nothing without an error.
   */
  public override suspend fun updateAgeOrder(
    id: String,
    order: RelativeAgeOrder?,
    updatedAt: Long,
  ): Unit {
    // The placeholders run SET values first and the WHERE id last, which fixes the bind indices 1,
    // 2 and 3 used below.
    val _sql: String = "UPDATE relationships SET relative_age_order = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Passing null clears the column to SQL NULL; otherwise the constant name is stored,
        // matching what insert writes.
        if (order == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, __RelativeAgeOrder_enumToString(order))
        }
        _argIndex = 2
        // updatedAt is stored exactly as the caller gives it, so the caller decides what clock it
        // comes from.
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one statement inside a transaction, so a failure leaves the table as it
   * was; active Flows from the observe methods then emit empty lists.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM relationships"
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
   * The when covers every constant, so adding a RelationshipType constant will not compile until
   * it gets a mapping here and a matching branch in __RelationshipType_stringToEnum.
   */
  private fun __RelationshipType_enumToString(_value: RelationshipType): String = when (_value) {
    RelationshipType.PARENT -> "PARENT"
    RelationshipType.CHILD -> "CHILD"
    RelationshipType.SPOUSE -> "SPOUSE"
    RelationshipType.SIBLING -> "SIBLING"
    RelationshipType.COUSIN -> "COUSIN"
  }

  /**
   * The strings written here must be the same strings __RelativeAgeOrder_stringToEnum accepts, or
   * stored values could no longer be read back.
   */
  private fun __RelativeAgeOrder_enumToString(_value: RelativeAgeOrder): String = when (_value) {
    RelativeAgeOrder.OLDER -> "OLDER"
    RelativeAgeOrder.YOUNGER -> "YOUNGER"
    RelativeAgeOrder.SAME -> "SAME"
  }

  /**
   * The match is exact and case-sensitive, so "SPOUSE" maps to SPOUSE but "spouse" or any text
   * that is not listed throws IllegalArgumentException with that value in the message.
   */
  private fun __RelationshipType_stringToEnum(_value: String): RelationshipType = when (_value) {
    "PARENT" -> RelationshipType.PARENT
    "SPOUSE" -> RelationshipType.SPOUSE
    "SIBLING" -> RelationshipType.SIBLING
    "CHILD" -> RelationshipType.CHILD
    "COUSIN" -> RelationshipType.COUSIN
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Exact, case-sensitive match, so "older" in the column throws instead of mapping to OLDER; NULL
   * never reaches this function because callers check isNull first.
   */
  private fun __RelativeAgeOrder_stringToEnum(_value: String): RelativeAgeOrder = when (_value) {
    "YOUNGER" -> RelativeAgeOrder.YOUNGER
    "SAME" -> RelativeAgeOrder.SAME
    "OLDER" -> RelativeAgeOrder.OLDER
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reports no converter classes, because both enum columns are handled by the private functions
   * above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
