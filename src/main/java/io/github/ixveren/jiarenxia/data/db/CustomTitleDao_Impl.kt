/*
 * Stores custom_titles rows, each linking an observer person id and a target person id to a title,
 * on a Room database. Writes by entity go through an upsert adapter that pairs a plain INSERT with
 * an UPDATE keyed on id, while getForPair and delete find rows by the observer and target pair
 * instead. observeAll wraps its query in createFlow so it emits again whenever custom_titles
 * changes; the other methods run once inside performSuspending.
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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class CustomTitleDao_Impl(
  __db: RoomDatabase,
) : CustomTitleDao {
  /**
   * Every method prepares statements on this database's connection or hands that connection to the
   * upsert adapter.
   */
  private val __db: RoomDatabase

  /**
   * Holds both halves of the upsert: the insert statement is tried first, and the update runs on a
   * key conflict.
   */
  private val __upsertAdapterOfCustomTitleEntity: EntityUpsertAdapter<CustomTitleEntity>
  init {
    // The database is stored before the adapter is built, and both stay fixed for the life of the
    // instance.
    this.__db = __db
    // Upsert tries the INSERT first; when it hits the id primary key it runs the UPDATE instead.
    this.__upsertAdapterOfCustomTitleEntity = EntityUpsertAdapter<CustomTitleEntity>(object : EntityInsertAdapter<CustomTitleEntity>() {
      // A plain INSERT aborts on conflict, so a duplicate id raises the constraint error the
      // upsert adapter reacts to instead of silently replacing the row.
      protected override fun createQuery(): String =
          "INSERT INTO `custom_titles` (`id`,`observer_person_id`,`target_person_id`,`title`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomTitleEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.observerPersonId)
        statement.bindText(3, entity.targetPersonId)
        statement.bindText(4, entity.title)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CustomTitleEntity>() {
      // Rewrites every column, setting id to its own value; the seventh placeholder is the WHERE
      // id.
      protected override fun createQuery(): String =
          "UPDATE `custom_titles` SET `id` = ?,`observer_person_id` = ?,`target_person_id` = ?,`title` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomTitleEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.observerPersonId)
        statement.bindText(3, entity.targetPersonId)
        statement.bindText(4, entity.title)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
        // The id is bound a second time for the WHERE clause.
        statement.bindText(7, entity.id)
      }
    })
  }

  /**
   * Runs the insert-or-update inside one write transaction, so both halves see the same table
   * state.
   */
  public override suspend fun upsert(entity: CustomTitleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCustomTitleEntity.upsert(_connection, entity)
  }

  /**
   * Binds observer, then target, in SQL order; only the first matching row is read, and null is
   * returned when none match.
   */
  public override suspend fun getForPair(observerId: String, targetId: String): CustomTitleEntity? {
    val _sql: String = "SELECT * FROM custom_titles WHERE observer_person_id = ? AND target_person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, observerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, targetId)
        // Column indexes are found by name after binding; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfObserverPersonId: Int = getColumnIndexOrThrow(_stmt, "observer_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: CustomTitleEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpObserverPersonId: String
          _tmpObserverPersonId = _stmt.getText(_columnIndexOfObserverPersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CustomTitleEntity(_tmpId,_tmpObserverPersonId,_tmpTargetPersonId,_tmpTitle,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<CustomTitleEntity>> {
    val _sql: String = "SELECT * FROM custom_titles"
    // With no ORDER BY, the list comes in whatever order SQLite returns; the query runs again
    // after any write to custom_titles.
    return createFlow(__db, false, arrayOf("custom_titles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfObserverPersonId: Int = getColumnIndexOrThrow(_stmt, "observer_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CustomTitleEntity> = mutableListOf()
        // Each row becomes one entity; an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: CustomTitleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpObserverPersonId: String
          _tmpObserverPersonId = _stmt.getText(_columnIndexOfObserverPersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CustomTitleEntity(_tmpId,_tmpObserverPersonId,_tmpTargetPersonId,_tmpTitle,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and decoding as observeAll, read once.
   */
  public override suspend fun getAll(): List<CustomTitleEntity> {
    val _sql: String = "SELECT * FROM custom_titles"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfObserverPersonId: Int = getColumnIndexOrThrow(_stmt, "observer_person_id")
        val _columnIndexOfTargetPersonId: Int = getColumnIndexOrThrow(_stmt, "target_person_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CustomTitleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomTitleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpObserverPersonId: String
          _tmpObserverPersonId = _stmt.getText(_columnIndexOfObserverPersonId)
          val _tmpTargetPersonId: String
          _tmpTargetPersonId = _stmt.getText(_columnIndexOfTargetPersonId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CustomTitleEntity(_tmpId,_tmpObserverPersonId,_tmpTargetPersonId,_tmpTitle,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by pair, not by id, so every row with this observer and target is removed.
   */
  public override suspend fun delete(observerId: String, targetId: String) {
    val _sql: String = "DELETE FROM custom_titles WHERE observer_person_id = ? AND target_person_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, observerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, targetId)
        // A pair with no row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) returns one row, and getLong(0) below reads the count from it.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM custom_titles"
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
   * Empties the table in one statement, whatever the observer or target.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM custom_titles"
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
