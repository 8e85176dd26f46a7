/*
 * Reads and writes rows of the persons table, turning each row into a PersonEntity and each entity
 * back into a row, over the RoomDatabase passed in. Writes go through performSuspending as
 * transactions that may write. One-shot reads run read-only and outside a transaction. The observe
 * methods pass the same kind of SELECT to createFlow, keyed on the persons table, so the query
 * runs again after that table changes. Every query prepares a statement, finds column positions by
 * name, steps over the rows, builds entities through the private enum mappers, and closes the
 * statement in a finally block.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for the persons table. The columns are snake_case (avatar_path, is_self, created_at,
 * updated_at), as created in AppDatabase_Impl.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class PersonDao_Impl(
  __db: RoomDatabase,
) : PersonDao {
  /**
   * Shared by every method. Each call borrows a connection through performSuspending or
   * createFlow; the class itself holds no connection.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert. Its column list and its bind order must change
   * together, because values are matched to placeholders only by position.
   */
  private val __insertAdapterOfPersonEntity: EntityInsertAdapter<PersonEntity>

  /**
   * Used by update. It binds the entity twice: once for the SET values and once as the WHERE key.
   */
  private val __updateAdapterOfPersonEntity: EntityDeleteOrUpdateAdapter<PersonEntity>
  init {
    // Assigned first so the adapters and every method below use the same database.
    this.__db = __db
    // OR ABORT: a duplicate id fails the statement instead of replacing the row.
    this.__insertAdapterOfPersonEntity = object : EntityInsertAdapter<PersonEntity>() {
      // Ten placeholders in column order, filled by position in bind below: parameter 1 is id, 3
      // is gender, 7 is is_self and 10 is updated_at.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `persons` (`id`,`name`,`gender`,`avatar_path`,`note`,`living_status`,`is_self`,`sibling_rank`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // The three nullable fields (avatar path, note and sibling rank) are bound as SQL NULL when
      // null instead of as text or a number. Every other field is bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: PersonEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // Stored as the constant name, so Gender.FEMALE is written as the text FEMALE.
        statement.bindText(3, __Gender_enumToString(entity.gender))
        val _tmpAvatarPath: String? = entity.avatarPath
        if (_tmpAvatarPath == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAvatarPath)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        // Living status is stored the same way, as ALIVE or DECEASED.
        statement.bindText(6, __LivingStatus_enumToString(entity.livingStatus))
        // SQLite has no boolean type, so true is written as 1 and false as 0. The readers below
        // treat any nonzero value as true.
        statement.bindLong(7, if (entity.isSelf) 1L else 0L)
        val _tmpSiblingRank: Int? = entity.siblingRank
        if (_tmpSiblingRank == null) {
          statement.bindNull(8)
        } else {
          // Widened to Long because the statement binds only 64-bit integers. Reads narrow the
          // value back with toInt.
          statement.bindLong(8, _tmpSiblingRank.toLong())
        }
        // The timestamps are written exactly as the entity carries them. Nothing in this class
        // fills in the current time.
        statement.bindLong(9, entity.createdAt)
        statement.bindLong(10, entity.updatedAt)
      }
    }
    this.__updateAdapterOfPersonEntity = object : EntityDeleteOrUpdateAdapter<PersonEntity>() {
      // Rewrites all ten columns of the row that the WHERE clause selects by id. Because id is
      // also set to the same value, this statement never changes a row's key.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `persons` SET `id` = ?,`name` = ?,`gender` = ?,`avatar_path` = ?,`note` = ?,`living_status` = ?,`is_self` = ?,`sibling_rank` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PersonEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // The same field-to-position mapping as the insert adapter, so the two bind methods must
        // be edited together.
        statement.bindText(3, __Gender_enumToString(entity.gender))
        val _tmpAvatarPath: String? = entity.avatarPath
        if (_tmpAvatarPath == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAvatarPath)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        statement.bindText(6, __LivingStatus_enumToString(entity.livingStatus))
        statement.bindLong(7, if (entity.isSelf) 1L else 0L)
        val _tmpSiblingRank: Int? = entity.siblingRank
        if (_tmpSiblingRank == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpSiblingRank.toLong())
        }
        statement.bindLong(9, entity.createdAt)
        statement.bindLong(10, entity.updatedAt)
        // Parameter 11 is the WHERE key, the same id bound at parameter 1. For an entity with id
        // p1 the statement runs SET id = p1, … WHERE id = p1.
        statement.bindText(11, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction. A duplicate id makes the insert throw, and that exception
   * propagates to the caller of insert.
   */
  public override suspend fun insert(entity: PersonEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPersonEntity.insert(_connection, entity)
  }

  /**
   * Matches by id; an unknown id updates no row.
   */
  public override suspend fun update(entity: PersonEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPersonEntity.handle(_connection, entity)
  }

  /**
   * Deletes at most the one row whose id matches. An unknown id deletes nothing, raises no error
   * and returns no count.
   */
  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM persons WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // The DELETE completes in a single step, and no rows are read back.
        _stmt.step()
      } finally {
        // Closing the statement in finally releases it even when binding or stepping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every person, oldest created_at first. Rows with the same created_at come back in an
   * order the query does not fix.
   */
  public override suspend fun getAll(): List<PersonEntity> {
    val _sql: String = "SELECT * FROM persons ORDER BY created_at ASC"
    // The first flag marks the call read-only and the second means no transaction is opened.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are found by name once, before the loop, and reused for every row. If
        // any named column is missing, this throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLivingStatus: Int = getColumnIndexOrThrow(_stmt, "living_status")
        val _columnIndexOfIsSelf: Int = getColumnIndexOrThrow(_stmt, "is_self")
        val _columnIndexOfSiblingRank: Int = getColumnIndexOrThrow(_stmt, "sibling_rank")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PersonEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last one, so an empty table
        // gives an empty list, never null.
        while (_stmt.step()) {
          val _item: PersonEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          // Unknown text in the gender column throws IllegalArgumentException here. That fails the
          // whole read instead of skipping the row.
          _tmpGender = __Gender_stringToEnum(_stmt.getText(_columnIndexOfGender))
          // avatar_path may hold NULL, so it is tested with isNull before reading. A NULL becomes
          // a Kotlin null instead of text.
          val _tmpAvatarPath: String?
          if (_stmt.isNull(_columnIndexOfAvatarPath)) {
            _tmpAvatarPath = null
          } else {
            _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLivingStatus: LivingStatus
          _tmpLivingStatus = __LivingStatus_stringToEnum(_stmt.getText(_columnIndexOfLivingStatus))
          val _tmpIsSelf: Boolean
          val _tmp: Int
          // The flag is read as a Long and compared with zero: 1 gives true, 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsSelf).toInt()
          _tmpIsSelf = _tmp != 0
          val _tmpSiblingRank: Int?
          if (_stmt.isNull(_columnIndexOfSiblingRank)) {
            _tmpSiblingRank = null
          } else {
            // A stored rank is narrowed from Long to Int, and a NULL rank stays null.
            _tmpSiblingRank = _stmt.getLong(_columnIndexOfSiblingRank).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Constructor arguments are positional, so they must follow PersonEntity's parameter
          // order.
          _item = PersonEntity(_tmpId,_tmpName,_tmpGender,_tmpAvatarPath,_tmpNote,_tmpLivingStatus,_tmpIsSelf,_tmpSiblingRank,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike observeById, this query has no LIMIT. Only the first row is read, because step is
   * called once.
   */
  public override suspend fun getById(id: String): PersonEntity? {
    val _sql: String = "SELECT * FROM persons WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLivingStatus: Int = getColumnIndexOrThrow(_stmt, "living_status")
        val _columnIndexOfIsSelf: Int = getColumnIndexOrThrow(_stmt, "is_self")
        val _columnIndexOfSiblingRank: Int = getColumnIndexOrThrow(_stmt, "sibling_rank")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Stays null when no row has this id.
        val _result: PersonEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          _tmpGender = __Gender_stringToEnum(_stmt.getText(_columnIndexOfGender))
          val _tmpAvatarPath: String?
          if (_stmt.isNull(_columnIndexOfAvatarPath)) {
            _tmpAvatarPath = null
          } else {
            _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLivingStatus: LivingStatus
          _tmpLivingStatus = __LivingStatus_stringToEnum(_stmt.getText(_columnIndexOfLivingStatus))
          val _tmpIsSelf: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSelf).toInt()
          _tmpIsSelf = _tmp != 0
          val _tmpSiblingRank: Int?
          if (_stmt.isNull(_columnIndexOfSiblingRank)) {
            _tmpSiblingRank = null
          } else {
            _tmpSiblingRank = _stmt.getLong(_columnIndexOfSiblingRank).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = PersonEntity(_tmpId,_tmpName,_tmpGender,_tmpAvatarPath,_tmpNote,_tmpLivingStatus,_tmpIsSelf,_tmpSiblingRank,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Matches only rows whose is_self holds exactly 1. There is no ORDER BY, so if several rows hold
   * it, the row returned is whichever SQLite yields first.
   */
  public override suspend fun getSelf(): PersonEntity? {
    val _sql: String = "SELECT * FROM persons WHERE is_self = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLivingStatus: Int = getColumnIndexOrThrow(_stmt, "living_status")
        val _columnIndexOfIsSelf: Int = getColumnIndexOrThrow(_stmt, "is_self")
        val _columnIndexOfSiblingRank: Int = getColumnIndexOrThrow(_stmt, "sibling_rank")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PersonEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          _tmpGender = __Gender_stringToEnum(_stmt.getText(_columnIndexOfGender))
          val _tmpAvatarPath: String?
          if (_stmt.isNull(_columnIndexOfAvatarPath)) {
            _tmpAvatarPath = null
          } else {
            _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLivingStatus: LivingStatus
          _tmpLivingStatus = __LivingStatus_stringToEnum(_stmt.getText(_columnIndexOfLivingStatus))
          val _tmpIsSelf: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSelf).toInt()
          _tmpIsSelf = _tmp != 0
          val _tmpSiblingRank: Int?
          if (_stmt.isNull(_columnIndexOfSiblingRank)) {
            _tmpSiblingRank = null
          } else {
            _tmpSiblingRank = _stmt.getLong(_columnIndexOfSiblingRank).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = PersonEntity(_tmpId,_tmpName,_tmpGender,_tmpAvatarPath,_tmpNote,_tmpLivingStatus,_tmpIsSelf,_tmpSiblingRank,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          // When no row is marked as self, the result is null, not an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Each collector gets a result at once, and again whenever the persons table is reported
   * changed. An edit to any person, not only the self row, runs the query again.
   */
  public override fun observeSelf(): Flow<PersonEntity?> {
    val _sql: String = "SELECT * FROM persons WHERE is_self = 1 LIMIT 1"
    // The false flag means each run is not wrapped in a transaction. The array lists the only
    // table whose changes trigger a new run, so writes to phone_numbers do not.
    return createFlow(__db, false, arrayOf("persons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLivingStatus: Int = getColumnIndexOrThrow(_stmt, "living_status")
        val _columnIndexOfIsSelf: Int = getColumnIndexOrThrow(_stmt, "is_self")
        val _columnIndexOfSiblingRank: Int = getColumnIndexOrThrow(_stmt, "sibling_rank")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PersonEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          _tmpGender = __Gender_stringToEnum(_stmt.getText(_columnIndexOfGender))
          val _tmpAvatarPath: String?
          if (_stmt.isNull(_columnIndexOfAvatarPath)) {
            _tmpAvatarPath = null
          } else {
            _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLivingStatus: LivingStatus
          _tmpLivingStatus = __LivingStatus_stringToEnum(_stmt.getText(_columnIndexOfLivingStatus))
          val _tmpIsSelf: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSelf).toInt()
          _tmpIsSelf = _tmp != 0
          val _tmpSiblingRank: Int?
          if (_stmt.isNull(_columnIndexOfSiblingRank)) {
            _tmpSiblingRank = null
          } else {
            _tmpSiblingRank = _stmt.getLong(_columnIndexOfSiblingRank).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = PersonEntity(_tmpId,_tmpName,_tmpGender,_tmpAvatarPath,_tmpNote,_tmpLivingStatus,_tmpIsSelf,_tmpSiblingRank,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Same query and ordering as getAll, emitted again as a fresh list after each change to persons.
   */
  public override fun observeAll(): Flow<List<PersonEntity>> {
    val _sql: String = "SELECT * FROM persons ORDER BY created_at ASC"
    return createFlow(__db, false, arrayOf("persons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLivingStatus: Int = getColumnIndexOrThrow(_stmt, "living_status")
        val _columnIndexOfIsSelf: Int = getColumnIndexOrThrow(_stmt, "is_self")
        val _columnIndexOfSiblingRank: Int = getColumnIndexOrThrow(_stmt, "sibling_rank")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PersonEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          _tmpGender = __Gender_stringToEnum(_stmt.getText(_columnIndexOfGender))
          val _tmpAvatarPath: String?
          if (_stmt.isNull(_columnIndexOfAvatarPath)) {
            _tmpAvatarPath = null
          } else {
            _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLivingStatus: LivingStatus
          _tmpLivingStatus = __LivingStatus_stringToEnum(_stmt.getText(_columnIndexOfLivingStatus))
          val _tmpIsSelf: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSelf).toInt()
          _tmpIsSelf = _tmp != 0
          val _tmpSiblingRank: Int?
          if (_stmt.isNull(_columnIndexOfSiblingRank)) {
            _tmpSiblingRank = null
          } else {
            _tmpSiblingRank = _stmt.getLong(_columnIndexOfSiblingRank).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = PersonEntity(_tmpId,_tmpName,_tmpGender,_tmpAvatarPath,_tmpNote,_tmpLivingStatus,_tmpIsSelf,_tmpSiblingRank,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits null while no row has this id and the entity once it exists. Deleting that row later
   * makes it emit null again.
   */
  public override fun observeById(id: String): Flow<PersonEntity?> {
    val _sql: String = "SELECT * FROM persons WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("persons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound inside the block, so every new run of the query uses the same id.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLivingStatus: Int = getColumnIndexOrThrow(_stmt, "living_status")
        val _columnIndexOfIsSelf: Int = getColumnIndexOrThrow(_stmt, "is_self")
        val _columnIndexOfSiblingRank: Int = getColumnIndexOrThrow(_stmt, "sibling_rank")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PersonEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGender: Gender
          _tmpGender = __Gender_stringToEnum(_stmt.getText(_columnIndexOfGender))
          val _tmpAvatarPath: String?
          if (_stmt.isNull(_columnIndexOfAvatarPath)) {
            _tmpAvatarPath = null
          } else {
            _tmpAvatarPath = _stmt.getText(_columnIndexOfAvatarPath)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLivingStatus: LivingStatus
          _tmpLivingStatus = __LivingStatus_stringToEnum(_stmt.getText(_columnIndexOfLivingStatus))
          val _tmpIsSelf: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSelf).toInt()
          _tmpIsSelf = _tmp != 0
          val _tmpSiblingRank: Int?
          if (_stmt.isNull(_columnIndexOfSiblingRank)) {
            _tmpSiblingRank = null
          } else {
            _tmpSiblingRank = _stmt.getLong(_columnIndexOfSiblingRank).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = PersonEntity(_tmpId,_tmpName,_tmpGender,_tmpAvatarPath,_tmpNote,_tmpLivingStatus,_tmpIsSelf,_tmpSiblingRank,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Returns the number of rows changed; 0 means no person has this id. A null path clears the
   * avatar.
   */
  public override suspend fun updateAvatar(
    id: String,
    path: String?,
    updatedAt: Long,
  ): Int {
    // Changes only avatar_path and updated_at; every other column keeps its value.
    val _sql: String = "UPDATE persons SET avatar_path = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null path binds SQL NULL, so the avatar reads back as null afterwards.
        if (path == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, path)
        }
        // The positions are fixed: 1 is the path, 2 is the timestamp and 3 is the id in the WHERE
        // clause.
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _stmt.step()
        // Reads SQLite's change count for this connection. It must come right after step, and
        // before any other write on the same connection, to reflect this UPDATE. A matching id
        // gives 1, since an insert rejects duplicate ids.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of persons. Only this table is named in the statement, so phone_numbers is
   * not part of it.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM persons"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the whole DELETE, however many rows there are.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields one row, so the 0 branch is reached only if step reports no row. The
   * Long count is narrowed to Int.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM persons"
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
   * Enums are stored by constant name, so the names are part of the on-disk format.
   */
  private fun __Gender_enumToString(_value: Gender): String = when (_value) {
    // The when has no else branch, so adding a Gender constant stops this from compiling until its
    // stored name is added here and in __Gender_stringToEnum.
    Gender.MALE -> "MALE"
    Gender.FEMALE -> "FEMALE"
  }

  /**
   * Same rule for LivingStatus: each new constant needs a branch here and in
   * __LivingStatus_stringToEnum.
   */
  private fun __LivingStatus_enumToString(_value: LivingStatus): String = when (_value) {
    LivingStatus.ALIVE -> "ALIVE"
    LivingStatus.DECEASED -> "DECEASED"
  }

  /**
   * Exact, case-sensitive match, so male, or MALE with a trailing space, throws
   * IllegalArgumentException.
   */
  private fun __Gender_stringToEnum(_value: String): Gender = when (_value) {
    "MALE" -> Gender.MALE
    "FEMALE" -> Gender.FEMALE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * A stored name missing from this list makes every read that meets that row throw.
   */
  private fun __LivingStatus_stringToEnum(_value: String): LivingStatus = when (_value) {
    "ALIVE" -> LivingStatus.ALIVE
    "DECEASED" -> LivingStatus.DECEASED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Enum columns go through the private mappers above, so no type converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
