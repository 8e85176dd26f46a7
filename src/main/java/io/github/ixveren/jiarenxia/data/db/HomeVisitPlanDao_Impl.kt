/*
 * Reads and writes home_visit_plans rows, each holding an id, an interval in days and two
 * timestamps, on a Room database. insert and update use separate adapters whose statements abort
 * on a constraint conflict instead of replacing, so inserting an existing id throws and an update
 * only changes a row that already exists. observeAll emits again on any change to
 * home_visit_plans; getAll and get read once; delete removes one id and deleteAll removes
 * everything.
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
public class HomeVisitPlanDao_Impl(
  __db: RoomDatabase,
) : HomeVisitPlanDao {
  private val __db: RoomDatabase

  /**
   * Holds the INSERT OR ABORT statement that insert() uses.
   */
  private val __insertAdapterOfHomeVisitPlanEntity: EntityInsertAdapter<HomeVisitPlanEntity>

  /**
   * Holds the UPDATE keyed on id that update() uses.
   */
  private val __updateAdapterOfHomeVisitPlanEntity: EntityDeleteOrUpdateAdapter<HomeVisitPlanEntity>
  init {
    // Both adapters are created once here and reused for every call.
    this.__db = __db
    this.__insertAdapterOfHomeVisitPlanEntity = object : EntityInsertAdapter<HomeVisitPlanEntity>() {
      // OR ABORT makes a duplicate id fail the statement and throw, so an existing plan has to be
      // changed through update().
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `home_visit_plans` (`id`,`interval_days`,`created_at`,`updated_at`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HomeVisitPlanEntity) {
        statement.bindText(1, entity.id)
        // intervalDays is an Int widened to Long for binding; reads narrow it back with toInt().
        statement.bindLong(2, entity.intervalDays.toLong())
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
      }
    }
    this.__updateAdapterOfHomeVisitPlanEntity = object : EntityDeleteOrUpdateAdapter<HomeVisitPlanEntity>() {
      // Sets every column from the entity and finds the row by the same id, bound fifth.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `home_visit_plans` SET `id` = ?,`interval_days` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HomeVisitPlanEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.intervalDays.toLong())
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
        statement.bindText(5, entity.id)
      }
    }
  }

  public override fun observeAll(): Flow<List<HomeVisitPlanEntity>> {
    val _sql: String = "SELECT * FROM home_visit_plans ORDER BY created_at ASC"
    // Watches only home_visit_plans and runs the oldest-first query again after each write to that
    // table.
    return createFlow(__db, false, arrayOf("home_visit_plans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "interval_days")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<HomeVisitPlanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HomeVisitPlanEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpIntervalDays: Int
          // Stored as an integer and narrowed to Int on the way out.
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = HomeVisitPlanEntity(_tmpId,_tmpIntervalDays,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<HomeVisitPlanEntity> {
    val _sql: String = "SELECT * FROM home_visit_plans ORDER BY created_at ASC"
    // Reads the same oldest-first list once.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "interval_days")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<HomeVisitPlanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HomeVisitPlanEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = HomeVisitPlanEntity(_tmpId,_tmpIntervalDays,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row with this id, or null if there is none.
   */
  public override suspend fun get(id: String): HomeVisitPlanEntity? {
    val _sql: String = "SELECT * FROM home_visit_plans WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "interval_days")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: HomeVisitPlanEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = HomeVisitPlanEntity(_tmpId,_tmpIntervalDays,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Runs inside a write transaction; a key conflict throws out of this call.
   */
  public override suspend fun insert(entity: HomeVisitPlanEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeVisitPlanEntity.insert(_connection, entity)
  }

  /**
   * handle() counts the changed rows, but the count is dropped here, so an entity whose id is not
   * stored is silently ignored.
   */
  public override suspend fun update(entity: HomeVisitPlanEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfHomeVisitPlanEntity.handle(_connection, entity)
  }

  /**
   * Removing an id that is not stored changes nothing.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM home_visit_plans WHERE id = ?"
    // With foreign keys on, the plan's home_visit_members rows go with it (ON DELETE CASCADE).
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    // Removes every plan in one statement.
    val _sql: String = "DELETE FROM home_visit_plans"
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
