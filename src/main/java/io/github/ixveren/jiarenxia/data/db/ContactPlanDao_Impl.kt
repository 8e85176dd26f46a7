/*
 * Implements ContactPlanDao against the contact_plans table using Room's connection-level API.
 * Writes go through two adapters built once in init: an aborting insert for batches, and an upsert
 * that pairs an INSERT with an UPDATE keyed on person_id. Reads prepare a statement, resolve
 * column indexes by name, map each row to a ContactPlanEntity and close the statement in finally.
 * observeAll wraps that mapping in a Flow that re-queries when the table changes. The suspend
 * methods run once through performSuspending, with writes in a read-write transaction and reads
 * read-only without one.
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
public class ContactPlanDao_Impl(
  __db: RoomDatabase,
) : ContactPlanDao {
  /**
   * Shared by every method: performSuspending and createFlow take their connections from it, and
   * createFlow uses it to learn when contact_plans changes.
   */
  private val __db: RoomDatabase

  /**
   * OR ABORT makes a row whose person_id already exists fail with a constraint error, and because
   * insertAll runs inside a transaction, that failure ends the whole batch instead of skipping the
   * row.
   */
  private val __insertAdapterOfContactPlanEntity: EntityInsertAdapter<ContactPlanEntity>

  /**
   * Room's upsert adapter first runs the INSERT below and runs the UPDATE with the same entity
   * only if the insert hits a unique-key conflict. For example, upserting ("a", 7, …) when row "a"
   * exists becomes UPDATE … SET interval_days = 7 … WHERE person_id = 'a'.
   */
  private val __upsertAdapterOfContactPlanEntity: EntityUpsertAdapter<ContactPlanEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfContactPlanEntity = object : EntityInsertAdapter<ContactPlanEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `contact_plans` (`person_id`,`interval_days`,`created_at`,`updated_at`) VALUES (?,?,?,?)"

      // Placeholders are numbered from 1 in the column order of the query, and intervalDays is
      // widened to Long because integers are bound as 64-bit values.
      protected override fun bind(statement: SQLiteStatement, entity: ContactPlanEntity) {
        statement.bindText(1, entity.personId)
        statement.bindLong(2, entity.intervalDays.toLong())
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
      }
    }
    this.__upsertAdapterOfContactPlanEntity = EntityUpsertAdapter<ContactPlanEntity>(object :
        EntityInsertAdapter<ContactPlanEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `contact_plans` (`person_id`,`interval_days`,`created_at`,`updated_at`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ContactPlanEntity) {
        statement.bindText(1, entity.personId)
        statement.bindLong(2, entity.intervalDays.toLong())
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ContactPlanEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `contact_plans` SET `person_id` = ?,`interval_days` = ?,`created_at` = ?,`updated_at` = ? WHERE `person_id` = ?"

      // The first four bindings fill the SET list and the fifth fills the WHERE clause with the
      // same personId, so an update never moves a row to a different key.
      protected override fun bind(statement: SQLiteStatement, entity: ContactPlanEntity) {
        statement.bindText(1, entity.personId)
        statement.bindLong(2, entity.intervalDays.toLong())
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
        statement.bindText(5, entity.personId)
      }
    })
  }

  public override suspend fun insertAll(entities: List<ContactPlanEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContactPlanEntity.insert(_connection, entities)
  }

  /**
   * Handles a single entity; the upsert adapter decides between inserting a new row and updating
   * the one with the same person_id.
   */
  public override suspend fun upsert(entity: ContactPlanEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfContactPlanEntity.upsert(_connection, entity)
  }

  public override fun observeAll(): Flow<List<ContactPlanEntity>> {
    val _sql: String = "SELECT * FROM contact_plans"
    // The table list tells Room which invalidations re-run the block, so each write to
    // contact_plans makes the Flow emit a freshly queried list.
    return createFlow(__db, false, arrayOf("contact_plans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name, so SELECT * keeps working if the column order changes,
        // and a missing column throws instead of reading the wrong field.
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "interval_days")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ContactPlanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactPlanEntity
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpIntervalDays: Int
          // The column is read as a 64-bit integer and narrowed with toInt, which keeps only the
          // low 32 bits.
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ContactPlanEntity(_tmpPersonId,_tmpIntervalDays,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a one-shot snapshot, read in read-only mode without a transaction. The query has no
   * ORDER BY, so callers cannot rely on row order.
   */
  public override suspend fun getAll(): List<ContactPlanEntity> {
    val _sql: String = "SELECT * FROM contact_plans"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "interval_days")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ContactPlanEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactPlanEntity
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ContactPlanEntity(_tmpPersonId,_tmpIntervalDays,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * person_id is the primary key, so at most one row matches and a single step decides the result:
   * a row maps to an entity, and no row gives null.
   */
  public override suspend fun get(personId: String): ContactPlanEntity? {
    val _sql: String = "SELECT * FROM contact_plans WHERE person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "interval_days")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ContactPlanEntity?
        if (_stmt.step()) {
          val _tmpPersonId: String
          _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ContactPlanEntity(_tmpPersonId,_tmpIntervalDays,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Executes with one step; an unknown personId deletes nothing and does not throw.
   */
  public override suspend fun delete(personId: String) {
    val _sql: String = "DELETE FROM contact_plans WHERE person_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM contact_plans"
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
     * Returns an empty list because every column maps directly to String, Int or Long and needs no
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
