/*
 * Implements FamilyTaskOffsetDao over the family_task_offsets table by preparing SQLite statements
 * on connections taken from the RoomDatabase. insertAll, deleteForTask and deleteAll go through
 * performSuspending on a writable connection inside a transaction. getForTask and getAll read on a
 * read-only connection without one. Every read turns the id, task_id and days_before columns into
 * FamilyTaskOffsetEntity the same way, and observeAll reruns that mapping in a Flow. Each
 * statement is closed in a finally block, so it is released even when binding or stepping throws.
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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class FamilyTaskOffsetDao_Impl(
  __db: RoomDatabase,
) : FamilyTaskOffsetDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * The adapter uses one INSERT and binds each entity into it. With INSERT OR ABORT, a row whose
   * id already exists throws, and because insertAll runs in a transaction the whole batch is
   * rolled back.
   */
  private val __insertAdapterOfFamilyTaskOffsetEntity: EntityInsertAdapter<FamilyTaskOffsetEntity> =
      object : EntityInsertAdapter<FamilyTaskOffsetEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `family_task_offsets` (`id`,`task_id`,`days_before`) VALUES (?,?,?)"

    // Parameter indexes start at 1 and follow the column order of the INSERT; daysBefore is
    // widened to Long for bindLong.
    protected override fun bind(statement: SQLiteStatement, entity: FamilyTaskOffsetEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.taskId)
      statement.bindLong(3, entity.daysBefore.toLong())
    }
  }

  /**
   * The flags ask for a writable connection and a transaction, so a failure partway through leaves
   * none of the batch stored; an empty list writes nothing.
   */
  public override suspend fun insertAll(entities: List<FamilyTaskOffsetEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFamilyTaskOffsetEntity.insert(_connection, entities)
  }

  public override suspend fun getForTask(taskId: String): List<FamilyTaskOffsetEntity> {
    val _sql: String = "SELECT * FROM family_task_offsets WHERE task_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // Column positions are looked up by name after SELECT *, so a table lacking any of the
        // three columns throws here instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfDaysBefore: Int = getColumnIndexOrThrow(_stmt, "days_before")
        val _result: MutableList<FamilyTaskOffsetEntity> = mutableListOf()
        // step returns false once the rows run out, so a taskId with no rows yields an empty list,
        // not null.
        while (_stmt.step()) {
          val _item: FamilyTaskOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpDaysBefore: Int
          // The stored integer is read as Long and narrowed; toInt keeps the low 32 bits, so a
          // stored 4294967301 would come back as 5.
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item = FamilyTaskOffsetEntity(_tmpId,_tmpTaskId,_tmpDaysBefore)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<FamilyTaskOffsetEntity> {
    val _sql: String = "SELECT * FROM family_task_offsets"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfDaysBefore: Int = getColumnIndexOrThrow(_stmt, "days_before")
        val _result: MutableList<FamilyTaskOffsetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FamilyTaskOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpDaysBefore: Int
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item = FamilyTaskOffsetEntity(_tmpId,_tmpTaskId,_tmpDaysBefore)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<FamilyTaskOffsetEntity>> {
    val _sql: String = "SELECT * FROM family_task_offsets"
    // The false flag runs each query outside a transaction. Naming family_task_offsets makes the
    // flow emit a fresh list after writes to that table, including those from insertAll or either
    // delete here.
    return createFlow(__db, false, arrayOf("family_task_offsets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "task_id")
        val _columnIndexOfDaysBefore: Int = getColumnIndexOrThrow(_stmt, "days_before")
        val _result: MutableList<FamilyTaskOffsetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FamilyTaskOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpDaysBefore: Int
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item = FamilyTaskOffsetEntity(_tmpId,_tmpTaskId,_tmpDaysBefore)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForTask(taskId: String) {
    val _sql: String = "DELETE FROM family_task_offsets WHERE task_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // A single step runs the DELETE; the count of removed rows is not returned, and a taskId
        // with no rows changes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM family_task_offsets"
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
     * The list is empty because every column maps straight to String or Int.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
