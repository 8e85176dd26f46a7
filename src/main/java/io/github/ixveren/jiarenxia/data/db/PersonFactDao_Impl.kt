/*
 * Implements PersonFactDao over a RoomDatabase with fixed SQL for the person_facts table, copying
 * values between PersonFactEntity fields and statement slots. Writes go through two adapters held
 * as fields, one for inserts and one for updates, each pairing a SQL string with a bind step.
 * Reads prepare a statement, bind the argument, look up column positions by name and build
 * entities row by row. Every call runs inside performSuspending or createFlow on a connection
 * taken from the database. Every statement a method prepares itself is closed in a finally block,
 * whether the body returns or throws.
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

/**
 * Keeps the database in __db, and each method borrows a connection from it for the length of one
 * call instead of holding one.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "ktlint:standard:max-line-length", "ktlint:standard:property-naming"])
class PersonFactDao_Impl(
    private val __db: RoomDatabase,
) : PersonFactDao {
    /**
     * Shared by insert and insertAll, so both use the same INSERT OR ABORT statement and the same
     * bind order.
     */
    private val __insertAdapterOfPersonFactEntity = object : EntityInsertAdapter<PersonFactEntity>() {
        // Lists the eight columns in the order bind fills them. OR ABORT means a constraint
        // violation, such as a repeated key, makes the statement throw and leaves the stored row
        // untouched.
        protected override fun createQuery(): String = "INSERT OR ABORT INTO `person_facts` (`id`,`person_id`,`category`,`label`,`content`,`recorded_epoch_day`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)"

        // Slot numbers start at 1 and must match the column list in createQuery. Label is the only
        // nullable field, so it alone needs a null branch.
        protected override fun bind(statement: SQLiteStatement, entity: PersonFactEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.personId)
            statement.bindText(3, entity.category)
            val _tmpLabel = entity.label
            if (_tmpLabel == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpLabel)
            }
            statement.bindText(5, entity.content)
            // The epoch day and both timestamps are stored as integers through bindLong.
            statement.bindLong(6, entity.recordedEpochDay)
            statement.bindLong(7, entity.createdAt)
            statement.bindLong(8, entity.updatedAt)
        }
    }

    /**
     * Backs update by rewriting every column of the row whose id equals the entity's id.
     */
    private val __updateAdapterOfPersonFactEntity = object : EntityDeleteOrUpdateAdapter<PersonFactEntity>() {
        // There are nine placeholders: the first eight set columns and the ninth picks the row.
        // Slots 1 and 9 both take entity.id, so the id column is rewritten with the value it
        // already holds.
        protected override fun createQuery(): String = "UPDATE OR ABORT `person_facts` SET `id` = ?,`person_id` = ?,`category` = ?,`label` = ?,`content` = ?,`recorded_epoch_day` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: PersonFactEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.personId)
            statement.bindText(3, entity.category)
            val _tmpLabel = entity.label
            if (_tmpLabel == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpLabel)
            }
            statement.bindText(5, entity.content)
            statement.bindLong(6, entity.recordedEpochDay)
            statement.bindLong(7, entity.createdAt)
            statement.bindLong(8, entity.updatedAt)
            // Slot 9 feeds the WHERE clause. If no row has that id, the statement matches nothing
            // and changes no rows without throwing.
            statement.bindText(9, entity.id)
        }
    }

    /**
     * The flags mark this as a write, not read-only, run inside a transaction, so a throwing
     * insert is rolled back.
     */
    public override suspend fun insert(entity: PersonFactEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfPersonFactEntity.insert(_connection, entity)
    }

    /**
     * All entities go through one adapter in one transaction, so a single failure undoes the whole
     * batch. For example, inserting three facts where the second breaks a constraint throws and
     * stores none of the three.
     */
    public override suspend fun insertAll(entities: List<PersonFactEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfPersonFactEntity.insert(_connection, entities)
    }

    /**
     * The affected-row count from handle is not passed back, so the caller cannot tell whether any
     * row matched.
     */
    public override suspend fun update(entity: PersonFactEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfPersonFactEntity.handle(_connection, entity)
    }

    /**
     * Returns the matching fact or null, reading on a read-only connection without a transaction.
     */
    public override suspend fun getById(id: String): PersonFactEntity? {
        val _sql: String = "SELECT * FROM person_facts WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // _argIndex stays 1 because the query has a single placeholder.
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, id)
                // Positions are looked up by name on the prepared statement, so the column order
                // behind SELECT * does not matter. A missing column throws here, before any row is
                // read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfRecordedEpochDay: Int = getColumnIndexOrThrow(_stmt, "recorded_epoch_day")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _result: PersonFactEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpLabel: String?
                    if (_stmt.isNull(_columnIndexOfLabel)) {
                        _tmpLabel = null
                    } else {
                        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
                    }
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpRecordedEpochDay: Long
                    _tmpRecordedEpochDay = _stmt.getLong(_columnIndexOfRecordedEpochDay)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _result = PersonFactEntity(_tmpId,_tmpPersonId,_tmpCategory,_tmpLabel,_tmpContent,_tmpRecordedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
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
     * Does not suspend. It returns a Flow that runs the query when collected and again whenever
     * person_facts changes through this database, emitting a new list each time.
     */
    public override fun observeForPerson(personId: String): Flow<List<PersonFactEntity>> {
        val _sql: String = "SELECT * FROM person_facts WHERE person_id = ? ORDER BY created_at, id"
        // The table array names which table's changes trigger a re-query. The false flag keeps the
        // query out of a transaction.
        return createFlow(__db, false, arrayOf("person_facts")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, personId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfRecordedEpochDay: Int = getColumnIndexOrThrow(_stmt, "recorded_epoch_day")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                // A person with no facts yields an empty list, never null.
                val _result: MutableList<PersonFactEntity> = mutableListOf()
                // Rows come ordered by created_at, with id breaking ties. Two facts both created
                // at 100 with ids "a" and "b" arrive as "a" then "b".
                while (_stmt.step()) {
                    val _item: PersonFactEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpLabel: String?
                    if (_stmt.isNull(_columnIndexOfLabel)) {
                        _tmpLabel = null
                    } else {
                        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
                    }
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpRecordedEpochDay: Long
                    _tmpRecordedEpochDay = _stmt.getLong(_columnIndexOfRecordedEpochDay)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item = PersonFactEntity(_tmpId,_tmpPersonId,_tmpCategory,_tmpLabel,_tmpContent,_tmpRecordedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads the facts of every person into one list. The query has no ORDER BY, so callers cannot
     * rely on row order.
     */
    public override suspend fun getAll(): List<PersonFactEntity> {
        val _sql: String = "SELECT * FROM person_facts"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // No binding step is needed because this SQL has no placeholder.
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfRecordedEpochDay: Int = getColumnIndexOrThrow(_stmt, "recorded_epoch_day")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _result: MutableList<PersonFactEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: PersonFactEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpLabel: String?
                    if (_stmt.isNull(_columnIndexOfLabel)) {
                        _tmpLabel = null
                    } else {
                        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
                    }
                    val _tmpContent: String
                    _tmpContent = _stmt.getText(_columnIndexOfContent)
                    val _tmpRecordedEpochDay: Long
                    _tmpRecordedEpochDay = _stmt.getLong(_columnIndexOfRecordedEpochDay)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item = PersonFactEntity(_tmpId,_tmpPersonId,_tmpCategory,_tmpLabel,_tmpContent,_tmpRecordedEpochDay,_tmpCreatedAt,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes the fact with this id. An id with no matching row deletes nothing and does not
     * throw.
     */
    public override suspend fun delete(id: String) {
        val _sql: String = "DELETE FROM person_facts WHERE id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, id)
                // step runs the DELETE. Its result is ignored because a DELETE returns no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties person_facts in one write transaction, removing the facts of every person at once.
     */
    public override suspend fun deleteAll() {
        val _sql: String = "DELETE FROM person_facts"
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
         * Returns an empty list because every column here maps to String or Long, which need no
         * type converter.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
