/*
 * Keeps one spouse pairing record, one device record and a table that maps remote person ids to
 * local ones, all through the TapPairingDao interface over a RoomDatabase. The constructor builds
 * one upsert adapter per table, and each adapter pairs an INSERT with an UPDATE keyed on the
 * primary key. The upsert methods pass their entity or list to the matching adapter inside a write
 * transaction. Reads and deletes prepare their own SQL on the connection that performSuspending
 * hands in, step it, and close the statement in a finally block. getPairing and getDevice read
 * only the row with id 1, while the three delete methods empty their whole table.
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

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class TapPairingDao_Impl(
  __db: RoomDatabase,
) : TapPairingDao {
  private val __db: RoomDatabase

  /**
   * Each upsert adapter runs its INSERT first. If that row's primary key already exists, it runs
   * its UPDATE instead, so an upsert replaces the stored row instead of failing on the conflict.
   */
  private val __upsertAdapterOfSpousePairingEntity: EntityUpsertAdapter<SpousePairingEntity>
  private val __upsertAdapterOfTapPersonMapEntity: EntityUpsertAdapter<TapPersonMapEntity>
  private val __upsertAdapterOfTapDeviceEntity: EntityUpsertAdapter<TapDeviceEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfSpousePairingEntity =
        EntityUpsertAdapter<SpousePairingEntity>(
            object : EntityInsertAdapter<SpousePairingEntity>() {
              protected override fun createQuery(): String = "INSERT INTO `spouse_pairing` (`id`,`pairing_id`,`peer_self_id`,`local_spouse_id`,`peer_name`,`last_session_id`,`last_payload_sha`,`last_role_reader`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?)"

              protected override fun bind(statement: SQLiteStatement, entity: SpousePairingEntity) {
                // Binding indexes follow the column order of the INSERT above. Nullable fields get
                // bindNull, which keeps SQL NULL distinct from 0 or an empty string.
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.pairingId)
                statement.bindText(3, entity.peerSelfId)
                statement.bindText(4, entity.localSpouseId)
                statement.bindText(5, entity.peerName)
                val _tmpLastSessionId: Int? = entity.lastSessionId
                if (_tmpLastSessionId == null) {
                  statement.bindNull(6)
                } else {
                  statement.bindLong(6, _tmpLastSessionId.toLong())
                }
                val _tmpLastPayloadSha: String? = entity.lastPayloadSha
                if (_tmpLastPayloadSha == null) {
                  statement.bindNull(7)
                } else {
                  statement.bindText(7, _tmpLastPayloadSha)
                }
                val _tmp: Boolean? = entity.lastRoleReader
                // The nullable Boolean is stored as an integer: true becomes 1, false becomes 0,
                // and null stays NULL instead of turning into false.
                val _tmp_1: Int? = _tmp?.let { if (it) 1 else 0 }
                if (_tmp_1 == null) {
                  statement.bindNull(8)
                } else {
                  statement.bindLong(8, _tmp_1.toLong())
                }
                statement.bindLong(9, entity.updatedAt)
              }
            },
            object : EntityDeleteOrUpdateAdapter<SpousePairingEntity>() {
              protected override fun createQuery(): String = "UPDATE `spouse_pairing` SET `id` = ?,`pairing_id` = ?,`peer_self_id` = ?,`local_spouse_id` = ?,`peer_name` = ?,`last_session_id` = ?,`last_payload_sha` = ?,`last_role_reader` = ?,`updated_at` = ? WHERE `id` = ?"

              protected override fun bind(statement: SQLiteStatement, entity: SpousePairingEntity) {
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.pairingId)
                statement.bindText(3, entity.peerSelfId)
                statement.bindText(4, entity.localSpouseId)
                statement.bindText(5, entity.peerName)
                val _tmpLastSessionId: Int? = entity.lastSessionId
                if (_tmpLastSessionId == null) {
                  statement.bindNull(6)
                } else {
                  statement.bindLong(6, _tmpLastSessionId.toLong())
                }
                val _tmpLastPayloadSha: String? = entity.lastPayloadSha
                if (_tmpLastPayloadSha == null) {
                  statement.bindNull(7)
                } else {
                  statement.bindText(7, _tmpLastPayloadSha)
                }
                val _tmp: Boolean? = entity.lastRoleReader
                val _tmp_1: Int? = _tmp?.let { if (it) 1 else 0 }
                if (_tmp_1 == null) {
                  statement.bindNull(8)
                } else {
                  statement.bindLong(8, _tmp_1.toLong())
                }
                statement.bindLong(9, entity.updatedAt)
                // The id is bound a second time for the WHERE clause. Index 1 sets id to that same
                // value, so the matching row is updated in place and never moved to a new key.
                statement.bindLong(10, entity.id.toLong())
              }
            }
        )
    this.__upsertAdapterOfTapPersonMapEntity =
        EntityUpsertAdapter<TapPersonMapEntity>(
            object : EntityInsertAdapter<TapPersonMapEntity>() {
              protected override fun createQuery(): String = "INSERT INTO `tap_person_map` (`remote_person_id`,`local_person_id`) VALUES (?,?)"

              protected override fun bind(statement: SQLiteStatement, entity: TapPersonMapEntity) {
                statement.bindText(1, entity.remotePersonId)
                statement.bindText(2, entity.localPersonId)
              }
            },
            object : EntityDeleteOrUpdateAdapter<TapPersonMapEntity>() {
              // The WHERE clause matches on remotePersonId, the primary key, so an update can only
              // change local_person_id for a remote id that is already stored.
              protected override fun createQuery(): String = "UPDATE `tap_person_map` SET `remote_person_id` = ?,`local_person_id` = ? WHERE `remote_person_id` = ?"

              protected override fun bind(statement: SQLiteStatement, entity: TapPersonMapEntity) {
                statement.bindText(1, entity.remotePersonId)
                statement.bindText(2, entity.localPersonId)
                statement.bindText(3, entity.remotePersonId)
              }
            }
        )
    this.__upsertAdapterOfTapDeviceEntity =
        EntityUpsertAdapter<TapDeviceEntity>(
            object : EntityInsertAdapter<TapDeviceEntity>() {
              protected override fun createQuery(): String = "INSERT INTO `tap_device` (`id`,`role_reader`) VALUES (?,?)"

              protected override fun bind(statement: SQLiteStatement, entity: TapDeviceEntity) {
                statement.bindLong(1, entity.id.toLong())
                val _tmpRoleReader: Boolean? = entity.roleReader
                // The device table uses the same encoding: NULL, 0 for false, or 1 for true.
                val _tmp: Int? = _tmpRoleReader?.let { if (it) 1 else 0 }
                if (_tmp == null) {
                  statement.bindNull(2)
                } else {
                  statement.bindLong(2, _tmp.toLong())
                }
              }
            },
            object : EntityDeleteOrUpdateAdapter<TapDeviceEntity>() {
              protected override fun createQuery(): String = "UPDATE `tap_device` SET `id` = ?,`role_reader` = ? WHERE `id` = ?"

              protected override fun bind(statement: SQLiteStatement, entity: TapDeviceEntity) {
                statement.bindLong(1, entity.id.toLong())
                val _tmpRoleReader: Boolean? = entity.roleReader
                val _tmp: Int? = _tmpRoleReader?.let { if (it) 1 else 0 }
                if (_tmp == null) {
                  statement.bindNull(2)
                } else {
                  statement.bindLong(2, _tmp.toLong())
                }
                // Index 3 feeds the WHERE clause, so the update targets the row whose id matches
                // the entity.
                statement.bindLong(3, entity.id.toLong())
              }
            }
        )
  }

  /**
   * The arguments make this a writing call, not read-only, run inside a transaction, so the insert
   * and any update fallback happen as one unit.
   */
  public override suspend fun upsertPairing(e: SpousePairingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSpousePairingEntity.upsert(_connection, e)
  }

  /**
   * The whole list is upserted in one transaction, and an empty list writes nothing. If two
   * entries share a remote id such as "a", the later one updates the row the earlier one inserted,
   * so its localPersonId wins.
   */
  public override suspend fun upsertMap(entries: List<TapPersonMapEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTapPersonMapEntity.upsert(_connection, entries)
  }

  public override suspend fun upsertDevice(e: TapDeviceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTapDeviceEntity.upsert(_connection, e)
  }

  public override suspend fun getPairing(): SpousePairingEntity? {
    // Only id 1 is queried, so the table is read as holding at most one pairing.
    val _sql: String = "SELECT * FROM spouse_pairing WHERE id = 1"
    // This read is read-only and runs without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name in the SELECT * result. getColumnIndexOrThrow
        // throws if the table lacks one of these columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPairingId: Int = getColumnIndexOrThrow(_stmt, "pairing_id")
        val _columnIndexOfPeerSelfId: Int = getColumnIndexOrThrow(_stmt, "peer_self_id")
        val _columnIndexOfLocalSpouseId: Int = getColumnIndexOrThrow(_stmt, "local_spouse_id")
        val _columnIndexOfPeerName: Int = getColumnIndexOrThrow(_stmt, "peer_name")
        val _columnIndexOfLastSessionId: Int = getColumnIndexOrThrow(_stmt, "last_session_id")
        val _columnIndexOfLastPayloadSha: Int = getColumnIndexOrThrow(_stmt, "last_payload_sha")
        val _columnIndexOfLastRoleReader: Int = getColumnIndexOrThrow(_stmt, "last_role_reader")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: SpousePairingEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPairingId: String
          _tmpPairingId = _stmt.getText(_columnIndexOfPairingId)
          val _tmpPeerSelfId: String
          _tmpPeerSelfId = _stmt.getText(_columnIndexOfPeerSelfId)
          val _tmpLocalSpouseId: String
          _tmpLocalSpouseId = _stmt.getText(_columnIndexOfLocalSpouseId)
          val _tmpPeerName: String
          _tmpPeerName = _stmt.getText(_columnIndexOfPeerName)
          val _tmpLastSessionId: Int?
          if (_stmt.isNull(_columnIndexOfLastSessionId)) {
            _tmpLastSessionId = null
          } else {
            _tmpLastSessionId = _stmt.getLong(_columnIndexOfLastSessionId).toInt()
          }
          val _tmpLastPayloadSha: String?
          if (_stmt.isNull(_columnIndexOfLastPayloadSha)) {
            _tmpLastPayloadSha = null
          } else {
            _tmpLastPayloadSha = _stmt.getText(_columnIndexOfLastPayloadSha)
          }
          val _tmpLastRoleReader: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfLastRoleReader)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfLastRoleReader).toInt()
          }
          // Any nonzero value reads back as true: a stored 1 or 2 gives true, 0 gives false, and
          // NULL gives null.
          _tmpLastRoleReader = _tmp?.let { it != 0 }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = SpousePairingEntity(_tmpId,_tmpPairingId,_tmpPeerSelfId,_tmpLocalSpouseId,_tmpPeerName,_tmpLastSessionId,_tmpLastPayloadSha,_tmpLastRoleReader,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement whether the block returns a value or
        // throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getMap(): List<TapPersonMapEntity> {
    // Every mapping row is returned in the order SQLite yields them. An empty table gives an empty
    // list, not null.
    val _sql: String = "SELECT * FROM tap_person_map"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfRemotePersonId: Int = getColumnIndexOrThrow(_stmt, "remote_person_id")
        val _columnIndexOfLocalPersonId: Int = getColumnIndexOrThrow(_stmt, "local_person_id")
        val _result: MutableList<TapPersonMapEntity> = mutableListOf()
        // Each step() moves to the next row, and the loop ends after the last one.
        while (_stmt.step()) {
          val _item: TapPersonMapEntity
          val _tmpRemotePersonId: String
          _tmpRemotePersonId = _stmt.getText(_columnIndexOfRemotePersonId)
          val _tmpLocalPersonId: String
          _tmpLocalPersonId = _stmt.getText(_columnIndexOfLocalPersonId)
          _item = TapPersonMapEntity(_tmpRemotePersonId,_tmpLocalPersonId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDevice(): TapDeviceEntity? {
    // Like getPairing, this reads only id 1 and returns null when that row is absent.
    val _sql: String = "SELECT * FROM tap_device WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRoleReader: Int = getColumnIndexOrThrow(_stmt, "role_reader")
        val _result: TapDeviceEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpRoleReader: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfRoleReader)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfRoleReader).toInt()
          }
          // This uses the same decoding as the pairing read, where nonzero means true and NULL
          // stays null.
          _tmpRoleReader = _tmp?.let { it != 0 }
          _result = TapDeviceEntity(_tmpId,_tmpRoleReader)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deletePairing() {
    // This deletes every row in the table, not just id 1.
    val _sql: String = "DELETE FROM spouse_pairing"
    // This runs as a write in a transaction. The DELETE returns no rows, so a single step()
    // carries it out.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearMap() {
    // Every remote-to-local mapping is removed, leaving getMap to return an empty list.
    val _sql: String = "DELETE FROM tap_person_map"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteDevice() {
    // Every device row is removed, so a later getDevice returns null until upsertDevice runs
    // again.
    val _sql: String = "DELETE FROM tap_device"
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
     * No type converters are needed, because every column maps to an Int, Long, String or
     * integer-encoded Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
