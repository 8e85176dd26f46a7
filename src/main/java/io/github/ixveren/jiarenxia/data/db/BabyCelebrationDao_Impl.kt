/*
 * Room data access for the baby_celebrations table, where each row is keyed by person_id and kind
 * together and carries an epoch_day. Writes go through performSuspending on a writable connection
 * inside a transaction. A batch is written with INSERT OR REPLACE, and a single row is inserted
 * first, then updated if that insert hits the key. Reads prepare a SELECT, map every row into a
 * BabyCelebrationEntity by column name and close the statement in finally. The one-shot reads
 * suspend once, while the Flow reads rerun the same query each time Room sees the table change.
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

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_PROJECTION",
    "RemoveRedundantQualifierName",
)
/**
 * Works only through the RoomDatabase it is built with; this class never opens or closes that
 * database.
 */
public class BabyCelebrationDao_Impl(__db: RoomDatabase) : BabyCelebrationDao {
    /**
     * The database that every query and adapter call runs against; it is assigned once in init.
     */
    private val db: RoomDatabase

    /**
     * Batch writer; its INSERT OR REPLACE lets a row with an existing (person_id, kind) key
     * overwrite the old row.
     */
    private val insertAdapter: EntityInsertAdapter<BabyCelebrationEntity>

    /**
     * Single-row writer that tries the INSERT first and, if the insert fails on the primary key,
     * runs the paired UPDATE instead.
     */
    private val upsertAdapter: EntityUpsertAdapter<BabyCelebrationEntity>
    init {
        this.db = __db
        this.insertAdapter = object : EntityInsertAdapter<BabyCelebrationEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `baby_celebrations` (`person_id`,`kind`,`epoch_day`) VALUES (?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: BabyCelebrationEntity) {
                // Bind positions 1 to 3 follow the column list in the query text, so reordering
                // one requires reordering the other.
                statement.bindText(1, entity.personId)
                statement.bindText(2, entity.kind)
                statement.bindLong(3, entity.epochDay)
            }
        }
        this.upsertAdapter = EntityUpsertAdapter(
            object : EntityInsertAdapter<BabyCelebrationEntity>() {
                protected override fun createQuery(): String =
                    "INSERT INTO `baby_celebrations` (`person_id`,`kind`,`epoch_day`) VALUES (?,?,?)"

                protected override fun bind(statement: SQLiteStatement,
                        entity: BabyCelebrationEntity) {
                    statement.bindText(1, entity.personId)
                    statement.bindText(2, entity.kind)
                    statement.bindLong(3, entity.epochDay)
                }
            },
            object : EntityDeleteOrUpdateAdapter<BabyCelebrationEntity>() {
                // Keyed on the same two columns as the primary key; it rewrites person_id and kind
                // with their current values, so in effect only epoch_day changes.
                protected override fun createQuery(): String =
                    "UPDATE `baby_celebrations` SET `person_id` = ?,`kind` = ?,`epoch_day` = ? WHERE `person_id` = ? AND `kind` = ?"

                protected override fun bind(statement: SQLiteStatement,
                        entity: BabyCelebrationEntity) {
                    statement.bindText(1, entity.personId)
                    statement.bindText(2, entity.kind)
                    statement.bindLong(3, entity.epochDay)
                    // Positions 4 and 5 fill the WHERE clause with the entity's own key. For
                    // example, if row (p1, k1, 19000) exists and (p1, k1, 19005) is upserted, the
                    // insert fails on the key, and this update then sets epoch_day to 19005.
                    statement.bindText(4, entity.personId)
                    statement.bindText(5, entity.kind)
                }
            }
        )
    }

    /**
     * Writes the whole list in one transaction, with each row going through INSERT OR REPLACE. If
     * the list holds two entries with the same key, the later one wins, and an empty list inserts
     * no rows.
     */
    public override suspend fun upsertAll(entities: List<BabyCelebrationEntity>): Unit =
            performSuspending(db, false, true) { _connection ->
        insertAdapter.insert(_connection, entities)
    }

    /**
     * The false/true flags ask for a writable connection inside a transaction, the same as every
     * write method here.
     */
    public override suspend fun upsert(entity: BabyCelebrationEntity): Unit =
            performSuspending(db, false, true) { _connection ->
        upsertAdapter.upsert(_connection, entity)
    }

    /**
     * Returns an empty list, not null, when the person has no rows.
     */
    public override suspend fun getForPerson(personId: String): List<BabyCelebrationEntity> {
        val _sql: String = "SELECT * FROM baby_celebrations WHERE person_id = ? ORDER BY kind"
        // Runs read-only without a transaction. Rows are ordered by kind, so the order is
        // stable.
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, personId)
                // Columns are looked up by name in the SELECT * result, so a change in the table's
                // column order does not break the mapping; a missing column throws.
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
                val _result: MutableList<BabyCelebrationEntity> = mutableListOf()
                // Each step() advances one row and returns false after the last, so the list is
                // built in query order.
                while (_stmt.step()) {
                    val _item: BabyCelebrationEntity
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpEpochDay: Long
                    _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
                    _item = BabyCelebrationEntity(_tmpPersonId,_tmpKind,_tmpEpochDay)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the prepared statement even when binding or reading
                // throws.
                _stmt.close()
            }
        }
    }

    /**
     * Returns a Flow rather than a list: the query runs when the Flow is collected and again each
     * time Room marks baby_celebrations as changed, emitting a fresh list each time.
     */
    public override fun observeForPerson(personId: String): Flow<List<BabyCelebrationEntity>> {
        val _sql: String = "SELECT * FROM baby_celebrations WHERE person_id = ? ORDER BY kind"
        // The false flag keeps the query outside a transaction; the array names the table whose
        // changes trigger a rerun.
        return createFlow(db, false, arrayOf("baby_celebrations")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, personId)
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
                val _result: MutableList<BabyCelebrationEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: BabyCelebrationEntity
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpEpochDay: Long
                    _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
                    _item = BabyCelebrationEntity(_tmpPersonId,_tmpKind,_tmpEpochDay)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getAll(): List<BabyCelebrationEntity> {
        // This query has no ORDER BY, so rows come back in whatever order SQLite returns, unlike
        // the per-person queries, which sort by kind.
        val _sql: String = "SELECT * FROM baby_celebrations"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
                val _result: MutableList<BabyCelebrationEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: BabyCelebrationEntity
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpEpochDay: Long
                    _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
                    _item = BabyCelebrationEntity(_tmpPersonId,_tmpKind,_tmpEpochDay)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs the same unordered query as getAll and emits it again after each change to
     * baby_celebrations.
     */
    public override fun observeAll(): Flow<List<BabyCelebrationEntity>> {
        val _sql: String = "SELECT * FROM baby_celebrations"
        return createFlow(db, false, arrayOf("baby_celebrations")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epoch_day")
                val _result: MutableList<BabyCelebrationEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: BabyCelebrationEntity
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpEpochDay: Long
                    _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
                    _item = BabyCelebrationEntity(_tmpPersonId,_tmpKind,_tmpEpochDay)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes at most one row, because person_id and kind form the primary key. A missing row is
     * not an error, and nothing reports how many rows were removed.
     */
    public override suspend fun delete(personId: String, kind: String): Unit {
        val _sql: String = "DELETE FROM baby_celebrations WHERE person_id = ? AND kind = ?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, personId)
                // The bind index must match the placeholder order: person_id first, then kind.
                _argIndex = 2
                _stmt.bindText(_argIndex, kind)
                // A single step() executes the DELETE, which produces no result rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears every row with one statement inside a transaction, so collectors of the observe Flows
     * then receive an empty list.
     */
    public override suspend fun deleteAll(): Unit {
        val _sql: String = "DELETE FROM baby_celebrations"
        return performSuspending(db, false, true) { _connection ->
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
         * Empty because every column maps directly to text or a long, so no type converter is
         * needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
