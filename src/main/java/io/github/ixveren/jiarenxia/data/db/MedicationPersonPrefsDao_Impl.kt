/*
 * Stores and reads per-person medication preference rows in the medication_person_prefs table over
 * a RoomDatabase. Writes go through two SQL adapters built once in init: a replace-on-conflict
 * insert used for lists, and an insert-then-update upsert used for single rows. Reads map each row
 * back to MedicationPersonPrefsEntity by looking up column indexes by name, turning the integer
 * columns back into Booleans and keeping NULL as null for on_time_enabled. One-shot reads and
 * writes suspend through performSuspending, while the observe methods return Flows that rerun
 * their query whenever the table changes.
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
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "RedundantVisibilityModifier",
    "KotlinRedundantDiagnosticSuppress",
    "MemberVisibilityCanBePrivate",
    "UNUSED_PARAMETER"
)
public class MedicationPersonPrefsDao_Impl(
    __db: RoomDatabase,
) : MedicationPersonPrefsDao {
    /**
     * The database that every query and adapter call runs against, set once in init from the
     * constructor parameter of the same name.
     */
    private val __db: RoomDatabase

    /**
     * Used only by upsertAll; INSERT OR REPLACE deletes any row whose person_id already exists and
     * inserts the new one, so a list holding two entries for one id ends with the second entry's
     * values.
     */
    private val __insertAdapterOfMedicationPersonPrefsEntity:
        EntityInsertAdapter<MedicationPersonPrefsEntity>

    /**
     * Used only by upsert; it runs the plain INSERT first and, when that fails on the person_id
     * key, runs the UPDATE instead, so an existing row is changed in place rather than deleted and
     * reinserted.
     */
    private val __upsertAdapterOfMedicationPersonPrefsEntity:
        EntityUpsertAdapter<MedicationPersonPrefsEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfMedicationPersonPrefsEntity = object :
            EntityInsertAdapter<MedicationPersonPrefsEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `medication_person_prefs` (`person_id`,`course_refill_enabled`,`on_time_enabled`) VALUES (?,?,?)"

            // Binds in the order of the VALUES placeholders: the id as text, then
            // course_refill_enabled as 1 or 0, then on_time_enabled as 1, 0 or SQL NULL.
            protected override fun bind(statement: SQLiteStatement, entity: MedicationPersonPrefsEntity) {
                statement.bindText(1, entity.personId)
                val _tmp: Int = if (entity.courseRefillEnabled) 1 else 0
                statement.bindLong(2, _tmp.toLong())
                // A null preference is bound as NULL rather than 0, so reading it back gives null
                // and not false.
                val _tmpOnTimeEnabled: Boolean? = entity.onTimeEnabled
                val _tmp_1: Int?
                if (_tmpOnTimeEnabled == null) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = if (_tmpOnTimeEnabled) 1 else 0
                }
                if (_tmp_1 == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmp_1.toLong())
                }
            }
        }
        this.__upsertAdapterOfMedicationPersonPrefsEntity = EntityUpsertAdapter<MedicationPersonPrefsEntity>(
            object : EntityInsertAdapter<MedicationPersonPrefsEntity>() {
                // Same columns and binding as the replace adapter, but without OR REPLACE, so a
                // key conflict raises an error and the row goes to the update adapter below.
                protected override fun createQuery(): String =
                    "INSERT INTO `medication_person_prefs` (`person_id`,`course_refill_enabled`,`on_time_enabled`) VALUES (?,?,?)"

                protected override fun bind(statement: SQLiteStatement, entity: MedicationPersonPrefsEntity) {
                    statement.bindText(1, entity.personId)
                    val _tmp: Int = if (entity.courseRefillEnabled) 1 else 0
                    statement.bindLong(2, _tmp.toLong())
                    val _tmpOnTimeEnabled: Boolean? = entity.onTimeEnabled
                    val _tmp_1: Int?
                    if (_tmpOnTimeEnabled == null) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = if (_tmpOnTimeEnabled) 1 else 0
                    }
                    if (_tmp_1 == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindLong(3, _tmp_1.toLong())
                    }
                }
            },
            object :
                EntityDeleteOrUpdateAdapter<MedicationPersonPrefsEntity>() {
                // person_id is both set and matched, and both take entity.personId, so the key
                // never changes and only the two flags are rewritten.
                protected override fun createQuery(): String =
                    "UPDATE `medication_person_prefs` SET `person_id` = ?,`course_refill_enabled` = ?,`on_time_enabled` = ? WHERE `person_id` = ?"

                protected override fun bind(statement: SQLiteStatement, entity: MedicationPersonPrefsEntity) {
                    statement.bindText(1, entity.personId)
                    val _tmp: Int = if (entity.courseRefillEnabled) 1 else 0
                    statement.bindLong(2, _tmp.toLong())
                    val _tmpOnTimeEnabled: Boolean? = entity.onTimeEnabled
                    val _tmp_1: Int?
                    if (_tmpOnTimeEnabled == null) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = if (_tmpOnTimeEnabled) 1 else 0
                    }
                    if (_tmp_1 == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindLong(3, _tmp_1.toLong())
                    }
                    // The fourth placeholder is the WHERE key, bound after the three SET values to
                    // follow their order in the SQL.
                    statement.bindText(4, entity.personId)
                }
            },
        )
    }

    /**
     * Runs in a write transaction (read-only false, transaction true), so a failure partway
     * through leaves none of the list written; an empty list writes nothing.
     */
    public override suspend fun upsertAll(entities: List<MedicationPersonPrefsEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfMedicationPersonPrefsEntity.insert(_connection, entities)
    }

    /**
     * Also runs in a write transaction, so the insert attempt and the fallback update act as one
     * step.
     */
    public override suspend fun upsert(entity: MedicationPersonPrefsEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfMedicationPersonPrefsEntity.upsert(_connection, entity)
    }

    /**
     * Returns null when no row has this id; person_id is the primary key, so at most one row can
     * match and only one step is read.
     */
    public override suspend fun get(personId: String): MedicationPersonPrefsEntity? {
        val _sql: String = "SELECT * FROM medication_person_prefs WHERE person_id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, personId)
                // Looking indexes up by name keeps the mapping right whatever column order SELECT
                // * yields, and throws if a column is missing.
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfCourseRefillEnabled: Int = getColumnIndexOrThrow(_stmt, "course_refill_enabled")
                val _columnIndexOfOnTimeEnabled: Int = getColumnIndexOrThrow(_stmt, "on_time_enabled")
                val _result: MedicationPersonPrefsEntity?
                if (_stmt.step()) {
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpCourseRefillEnabled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfCourseRefillEnabled).toInt()
                    // Any nonzero stored value reads as true: 1 or 2 gives true, and 0 gives
                    // false.
                    _tmpCourseRefillEnabled = _tmp != 0
                    val _tmpOnTimeEnabled: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfOnTimeEnabled)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfOnTimeEnabled).toInt()
                    }
                    _tmpOnTimeEnabled = _tmp_1?.let { it != 0 }
                    _result = MedicationPersonPrefsEntity(_tmpPersonId,_tmpCourseRefillEnabled,_tmpOnTimeEnabled)
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closed in finally so the statement is released even when binding or mapping
                // throws.
                _stmt.close()
            }
        }
    }

    /**
     * Emits the current row or null, then queries and emits again after any write to
     * medication_person_prefs, including writes to other people's rows.
     */
    public override fun observeForPerson(personId: String): Flow<MedicationPersonPrefsEntity?> {
        val _sql: String = "SELECT * FROM medication_person_prefs WHERE person_id = ?"
        return createFlow(__db, false, arrayOf("medication_person_prefs")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, personId)
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfCourseRefillEnabled: Int = getColumnIndexOrThrow(_stmt, "course_refill_enabled")
                val _columnIndexOfOnTimeEnabled: Int = getColumnIndexOrThrow(_stmt, "on_time_enabled")
                val _result: MedicationPersonPrefsEntity?
                if (_stmt.step()) {
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpCourseRefillEnabled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfCourseRefillEnabled).toInt()
                    _tmpCourseRefillEnabled = _tmp != 0
                    val _tmpOnTimeEnabled: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfOnTimeEnabled)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfOnTimeEnabled).toInt()
                    }
                    _tmpOnTimeEnabled = _tmp_1?.let { it != 0 }
                    _result = MedicationPersonPrefsEntity(_tmpPersonId,_tmpCourseRefillEnabled,_tmpOnTimeEnabled)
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
     * Emits the whole table as a list, or an empty list when there are no rows, and emits again
     * after any write to the table.
     */
    public override fun observeAll(): Flow<List<MedicationPersonPrefsEntity>> {
        val _sql: String = "SELECT * FROM medication_person_prefs"
        return createFlow(__db, false, arrayOf("medication_person_prefs")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfCourseRefillEnabled: Int = getColumnIndexOrThrow(_stmt, "course_refill_enabled")
                val _columnIndexOfOnTimeEnabled: Int = getColumnIndexOrThrow(_stmt, "on_time_enabled")
                val _result: MutableList<MedicationPersonPrefsEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MedicationPersonPrefsEntity
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpCourseRefillEnabled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfCourseRefillEnabled).toInt()
                    _tmpCourseRefillEnabled = _tmp != 0
                    val _tmpOnTimeEnabled: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfOnTimeEnabled)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfOnTimeEnabled).toInt()
                    }
                    _tmpOnTimeEnabled = _tmp_1?.let { it != 0 }
                    _item = MedicationPersonPrefsEntity(_tmpPersonId,_tmpCourseRefillEnabled,_tmpOnTimeEnabled)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads every row once, in whatever order SQLite returns them, since the query has no ORDER
     * BY.
     */
    public override suspend fun getAll(): List<MedicationPersonPrefsEntity> {
        val _sql: String = "SELECT * FROM medication_person_prefs"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
                val _columnIndexOfCourseRefillEnabled: Int = getColumnIndexOrThrow(_stmt, "course_refill_enabled")
                val _columnIndexOfOnTimeEnabled: Int = getColumnIndexOrThrow(_stmt, "on_time_enabled")
                val _result: MutableList<MedicationPersonPrefsEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MedicationPersonPrefsEntity
                    val _tmpPersonId: String
                    _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
                    val _tmpCourseRefillEnabled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfCourseRefillEnabled).toInt()
                    _tmpCourseRefillEnabled = _tmp != 0
                    val _tmpOnTimeEnabled: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfOnTimeEnabled)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfOnTimeEnabled).toInt()
                    }
                    _tmpOnTimeEnabled = _tmp_1?.let { it != 0 }
                    _item = MedicationPersonPrefsEntity(_tmpPersonId,_tmpCourseRefillEnabled,_tmpOnTimeEnabled)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row inside a write transaction; step runs the DELETE and its result is not
     * needed.
     */
    public override suspend fun deleteAll(): Unit {
        val _sql: String = "DELETE FROM medication_person_prefs"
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
         * Returns no classes because every column maps straight to text, an integer or NULL
         * without a type converter.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
