/*
 * Implements PersonAliasDao on Room with hand-bound statements over person_alias. upsertAll uses
 * an EntityUpsertAdapter pairing an INSERT with an UPDATE keyed by remote_person_id, inside one
 * write transaction. getAll reads on a read-only connection and maps each row to a
 * PersonAliasEntity, while deleteAll empties the table in a write transaction.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PersonAliasDao_Impl(
  __db: RoomDatabase,
) : PersonAliasDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfPersonAliasEntity: EntityUpsertAdapter<PersonAliasEntity>
  init {
    this.__db = __db
    // Each entry is first tried as a plain INSERT; on a key conflict the UPDATE runs instead, so
    // an existing remote id is overwritten, not duplicated.
    this.__upsertAdapterOfPersonAliasEntity = EntityUpsertAdapter<PersonAliasEntity>(object : EntityInsertAdapter<PersonAliasEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `person_alias` (`remote_person_id`,`local_person_id`,`created_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PersonAliasEntity) {
        statement.bindText(1, entity.remotePersonId)
        statement.bindText(2, entity.localPersonId)
        statement.bindLong(3, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<PersonAliasEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `person_alias` SET `remote_person_id` = ?,`local_person_id` = ?,`created_at` = ? WHERE `remote_person_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PersonAliasEntity) {
        statement.bindText(1, entity.remotePersonId)
        statement.bindText(2, entity.localPersonId)
        statement.bindLong(3, entity.createdAt)
        statement.bindText(4, entity.remotePersonId)
      }
    })
  }

  /**
   * One transaction covers the list, so a failing entry rolls back the others.
   */
  public override suspend fun upsertAll(entries: List<PersonAliasEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPersonAliasEntity.upsert(_connection, entries)
  }

  public override suspend fun getAll(): List<PersonAliasEntity> {
    // No ORDER BY, so order is whatever SQLite returns; an empty table gives an empty list.
    val _sql: String = "SELECT * FROM person_alias"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfRemotePersonId: Int = getColumnIndexOrThrow(_stmt, "remote_person_id")
        val _columnIndexOfLocalPersonId: Int = getColumnIndexOrThrow(_stmt, "local_person_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<PersonAliasEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonAliasEntity
          val _tmpRemotePersonId: String
          _tmpRemotePersonId = _stmt.getText(_columnIndexOfRemotePersonId)
          val _tmpLocalPersonId: String
          _tmpLocalPersonId = _stmt.getText(_columnIndexOfLocalPersonId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PersonAliasEntity(_tmpRemotePersonId,_tmpLocalPersonId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM person_alias"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because String, String and Long columns need no converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
