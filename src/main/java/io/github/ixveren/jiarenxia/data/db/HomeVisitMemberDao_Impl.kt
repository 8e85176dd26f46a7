/*
 * Implements HomeVisitMemberDao against home_visit_members, whose rows link a plan_id to a
 * person_id as two text columns. insertAll, deleteForPlan and deleteAll go through
 * performSuspending on a writable connection inside a transaction. getAll and getForPlan read on a
 * read-only connection. observeAll reruns the same row mapping in a Flow whenever the table
 * changes. Each method prepares its own statement and closes it in finally, so no statement
 * outlives its call.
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
public class HomeVisitMemberDao_Impl(
  __db: RoomDatabase,
) : HomeVisitMemberDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * INSERT OR ABORT throws on any constraint the table declares, and the transaction in insertAll
   * then discards the whole batch.
   */
  private val __insertAdapterOfHomeVisitMemberEntity: EntityInsertAdapter<HomeVisitMemberEntity> =
      object : EntityInsertAdapter<HomeVisitMemberEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `home_visit_members` (`plan_id`,`person_id`) VALUES (?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: HomeVisitMemberEntity) {
      // Index 1 holds plan_id and index 2 holds person_id, matching the column list of the INSERT.
      statement.bindText(1, entity.planId)
      statement.bindText(2, entity.personId)
    }
  }

  /**
   * The flags request a writable connection and a transaction; an empty list writes nothing.
   */
  public override suspend fun insertAll(entities: List<HomeVisitMemberEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHomeVisitMemberEntity.insert(_connection, entities)
  }

  public override fun observeAll(): Flow<List<HomeVisitMemberEntity>> {
    val _sql: String = "SELECT * FROM home_visit_members"
    // Listing home_visit_members makes the flow requery and emit a new list after inserts or
    // deletes on that table, such as those from this class.
    return createFlow(__db, false, arrayOf("home_visit_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Both indexes are looked up by name, so a missing column fails at once instead of mapping
        // the wrong field.
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "plan_id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _result: MutableList<HomeVisitMemberEntity> = mutableListOf()
        // With no ORDER BY, rows arrive in whatever order SQLite returns them, and no rows leave
        // the list empty.
        while (_stmt.step()) {
          val _item: HomeVisitMemberEntity
          val _tmpPlanId: String
          _tmpPlanId = _stmt.getText(_columnIndexOfPlanId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          _item = HomeVisitMemberEntity(_tmpPlanId,_tmpPersonId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<HomeVisitMemberEntity> {
    val _sql: String = "SELECT * FROM home_visit_members"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "plan_id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _result: MutableList<HomeVisitMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HomeVisitMemberEntity
          val _tmpPlanId: String
          _tmpPlanId = _stmt.getText(_columnIndexOfPlanId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          _item = HomeVisitMemberEntity(_tmpPlanId,_tmpPersonId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getForPlan(planId: String): List<HomeVisitMemberEntity> {
    val _sql: String = "SELECT * FROM home_visit_members WHERE plan_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // planId fills the single placeholder; a plan with no members gives an empty list.
        _stmt.bindText(_argIndex, planId)
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "plan_id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _result: MutableList<HomeVisitMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HomeVisitMemberEntity
          val _tmpPlanId: String
          _tmpPlanId = _stmt.getText(_columnIndexOfPlanId)
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          _item = HomeVisitMemberEntity(_tmpPlanId,_tmpPersonId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForPlan(planId: String) {
    val _sql: String = "DELETE FROM home_visit_members WHERE plan_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, planId)
        // One step runs the DELETE; no count of removed rows comes back, and an unknown planId
        // changes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM home_visit_members"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Without a WHERE clause this removes member rows for every plan at once.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Both columns are plain text, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
