/*
 * Implements ChecklistItemDao on the checklist_items table of a Room database. Writes bind an
 * entity's eleven fields to numbered parameters in a fixed column order, and reads map each row
 * back into a ChecklistItemEntity by looking up column positions by name. Suspend methods run
 * through performSuspending: reads are flagged read-only, and writes run inside a transaction.
 * observeAll returns a Flow that runs its query again whenever checklist_items changes. The insert
 * and upsert adapters are built once in init and reused by every write, and Boolean and nullable
 * fields are stored as 0/1 integers and SQL NULL.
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
 * Holds the database and the two write adapters, which insertAll and upsert reuse, so no statement
 * text is rebuilt per call.
 */
@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UNCHECKED_CAST", "UNNECESSARY_NOT_NULL_ASSERTION")
public class ChecklistItemDao_Impl(
  __db: RoomDatabase,
) : ChecklistItemDao {
  /**
   * The single database handle passed to performSuspending and createFlow by every query method.
   */
  private val __db: RoomDatabase

  /**
   * Runs INSERT OR ABORT, so an item that clashes with an existing row's unique key aborts the
   * statement and raises an error instead of replacing the row.
   */
  private val __insertAdapterOfChecklistItemEntity: EntityInsertAdapter<ChecklistItemEntity>

  /**
   * Pairs a plain insert with an update-by-id so one call can either create or overwrite an item.
   */
  private val __upsertAdapterOfChecklistItemEntity: EntityUpsertAdapter<ChecklistItemEntity>
  /**
   * The database is assigned before the adapters are built, and both adapters are ready before any
   * DAO method can run.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfChecklistItemEntity = object : EntityInsertAdapter<ChecklistItemEntity>() {
      // The column list order defines parameter positions 1 to 11, and the bind method below must
      // follow exactly that order.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `checklist_items` (`id`,`checklist_id`,`group_name`,`title`,`note`,`checked`,`sort_order`,`person_id`,`task_id`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChecklistItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.checklistId)
        statement.bindText(3, entity.groupName)
        statement.bindText(4, entity.title)
        // Nullable text columns bind SQL NULL instead of text, so a missing note reads back as
        // null rather than an empty string.
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        // SQLite has no Boolean type, so checked is stored as 1 for true and 0 for false.
        statement.bindLong(6, if (entity.checked) 1L else 0L)
        // sortOrder is an Int and is widened to Long because the statement binds integers only as
        // Long.
        statement.bindLong(7, entity.sortOrder.toLong())
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPersonId)
        }
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTaskId)
        }
        // The created and updated timestamps are bound as raw Long values with no conversion.
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
      }
    }
    // Upsert: tries the insert first and runs the update by id when the row already exists
    this.__upsertAdapterOfChecklistItemEntity = EntityUpsertAdapter<ChecklistItemEntity>(object :
        EntityInsertAdapter<ChecklistItemEntity>() {
      // Uses the same column order and binding as the insert adapter, but without OR ABORT.
      protected override fun createQuery(): String = "INSERT INTO `checklist_items` (`id`,`checklist_id`,`group_name`,`title`,`note`,`checked`,`sort_order`,`person_id`,`task_id`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChecklistItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.checklistId)
        statement.bindText(3, entity.groupName)
        statement.bindText(4, entity.title)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        statement.bindLong(6, if (entity.checked) 1L else 0L)
        statement.bindLong(7, entity.sortOrder.toLong())
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPersonId)
        }
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTaskId)
        }
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ChecklistItemEntity>() {
      // Overwrites every column, including id itself, which keeps the same value because the WHERE
      // clause matches on that id.
      protected override fun createQuery(): String = "UPDATE `checklist_items` SET `id` = ?,`checklist_id` = ?,`group_name` = ?,`title` = ?,`note` = ?,`checked` = ?,`sort_order` = ?,`person_id` = ?,`task_id` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ChecklistItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.checklistId)
        statement.bindText(3, entity.groupName)
        statement.bindText(4, entity.title)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        statement.bindLong(6, if (entity.checked) 1L else 0L)
        statement.bindLong(7, entity.sortOrder.toLong())
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPersonId)
        }
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTaskId)
        }
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
        // Parameter 12 binds the id a second time for the WHERE clause. For an entity with id "a",
        // the statement becomes SET id='a', … WHERE id='a', which rewrites that one row in place.
        statement.bindText(12, entity.id)
      }
    })
  }

  /**
   * The whole list is written in one transaction. If any item raises an error, that error
   * propagates out of the block and the batch is not committed. An empty list writes nothing.
   */
  public override suspend fun insertAll(entities: List<ChecklistItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChecklistItemEntity.insert(_connection, entities)
  }

  /**
   * Runs in a write transaction, so the insert attempt and a fallback update happen as one unit.
   */
  public override suspend fun upsert(entity: ChecklistItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfChecklistItemEntity.upsert(_connection, entity)
  }

  /**
   * Returns the item with the given id, or null when no row matches.
   */
  public override suspend fun get(id: String): ChecklistItemEntity? {
    val _sql: String = "SELECT * FROM checklist_items WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column positions are resolved once, before stepping. A missing column throws here rather
        // than returning a partial entity.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChecklistId: Int = getColumnIndexOrThrow(_stmt, "checklist_id")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "group_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ChecklistItemEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChecklistId: String
          _tmpChecklistId = _stmt.getText(_columnIndexOfChecklistId)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpChecked: Boolean
          val _tmp: Int
          // Any non-zero stored value counts as checked: 1 gives true, 0 gives false, and 2 would
          // also give true.
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          val _tmpSortOrder: Int
          // sort_order is read as Long and narrowed with toInt, which keeps only the low 32 bits
          // of an out-of-range value.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are passed by position, so this order has to match ChecklistItemEntity's
          // constructor parameters.
          _result = ChecklistItemEntity(_tmpId,_tmpChecklistId,_tmpGroupName,_tmpTitle,_tmpNote,_tmpChecked,_tmpSortOrder,_tmpPersonId,_tmpTaskId,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // The statement is closed in finally, so it is released even when mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every item of one checklist. The query has no ORDER BY, so rows come back in whatever
   * order SQLite produces. A checklist with no items yields an empty list.
   */
  public override suspend fun getForChecklist(checklistId: String): List<ChecklistItemEntity> {
    val _sql: String = "SELECT * FROM checklist_items WHERE checklist_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, checklistId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChecklistId: Int = getColumnIndexOrThrow(_stmt, "checklist_id")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "group_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ChecklistItemEntity> = mutableListOf()
        // Each step advances one row, and the loop stops when step returns false after the last
        // row.
        while (_stmt.step()) {
          val _item: ChecklistItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChecklistId: String
          _tmpChecklistId = _stmt.getText(_columnIndexOfChecklistId)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ChecklistItemEntity(_tmpId,_tmpChecklistId,_tmpGroupName,_tmpTitle,_tmpNote,_tmpChecked,_tmpSortOrder,_tmpPersonId,_tmpTaskId,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The caller receives the mutable list built above, holding one entity per matching row.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the highest sort_order inside one group of one checklist. COALESCE turns an empty
   * group's NULL into -1: orders 0, 3 and 5 give 5, no items give -1, and adding 1 to either
   * result gives the next free position (6 or 0).
   */
  public override suspend fun maxSortOrder(checklistId: String, groupName: String): Int {
    val _sql: String = "SELECT COALESCE(MAX(sort_order), -1) FROM checklist_items WHERE checklist_id = ? AND group_name = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, checklistId)
        _argIndex = 2
        _stmt.bindText(_argIndex, groupName)
        val _result: Int
        if (_stmt.step()) {
          // Column 0 is the single aggregate value, because the query selects nothing else.
          _result = _stmt.getLong(0).toInt()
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
   * Loads every item of every checklist in one read. With no filter and no ORDER BY, the row order
   * is not defined.
   */
  public override suspend fun getAll(): List<ChecklistItemEntity> {
    val _sql: String = "SELECT * FROM checklist_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChecklistId: Int = getColumnIndexOrThrow(_stmt, "checklist_id")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "group_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ChecklistItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChecklistItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChecklistId: String
          _tmpChecklistId = _stmt.getText(_columnIndexOfChecklistId)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ChecklistItemEntity(_tmpId,_tmpChecklistId,_tmpGroupName,_tmpTitle,_tmpNote,_tmpChecked,_tmpSortOrder,_tmpPersonId,_tmpTaskId,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The query does not run when this is called. It runs on collection and runs again after each
   * change to checklist_items, and every run emits a new full list.
   */
  public override fun observeAll(): Flow<List<ChecklistItemEntity>> {
    val _sql: String = "SELECT * FROM checklist_items"
    // The table name array is what subscribes the Flow to invalidation, so changes to other tables
    // do not trigger a fresh query.
    return createFlow(__db, false, arrayOf("checklist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChecklistId: Int = getColumnIndexOrThrow(_stmt, "checklist_id")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "group_name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ChecklistItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChecklistItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChecklistId: String
          _tmpChecklistId = _stmt.getText(_columnIndexOfChecklistId)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ChecklistItemEntity(_tmpId,_tmpChecklistId,_tmpGroupName,_tmpTitle,_tmpNote,_tmpChecked,_tmpSortOrder,_tmpPersonId,_tmpTaskId,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The finished list becomes the next emission of the Flow.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes at most the one row with this id. A missing id deletes nothing and raises no error.
   */
  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM checklist_items WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every item of the given checklist in one statement. A checklist with no items is a
   * no-op.
   */
  public override suspend fun deleteForChecklist(checklistId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM checklist_items WHERE checklist_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, checklistId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets or clears the task link of a single item and stamps updated_at with the caller-supplied
   * now. A null taskId unlinks the item.
   */
  public override suspend fun updateTaskId(
    id: String,
    taskId: String?,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE checklist_items SET task_id = ?, updated_at = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // A null taskId binds SQL NULL, so the column is cleared rather than set to text.
      if (taskId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, taskId)
      }
      // Parameters are bound in the order task_id, updated_at, id, matching the placeholders in
      // the SQL.
      _argIndex = 2
      _stmt.bindLong(_argIndex, now)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlinks every item that points at taskId, not just one. If two items both reference "t1", both
   * get task_id NULL and updated_at = now. Items linked to other tasks are untouched.
   */
  public override suspend fun clearTaskId(taskId: String, now: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE checklist_items SET task_id = NULL, updated_at = ? WHERE task_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, now)
      _argIndex = 2
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties checklist_items in a single write transaction, and observeAll collectors then receive
   * an empty list.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM checklist_items"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports no type converters, because every column maps to a String, Long, Int or Boolean
   * directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
