/*
 * Implements MedicationTimeDao on Room with hand-bound SQLite statements over medication_times.
 * Writes run through performSuspending on a write connection inside a transaction; one-shot reads
 * use a read-only connection without one. The observe methods pass the same SELECT to createFlow,
 * which re-runs it and emits a new list whenever medication_times is written. Every read maps rows
 * the same way: column positions are resolved by name once, then each cursor step yields one
 * MedicationTimeEntity.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class MedicationTimeDao_Impl(
  __db: RoomDatabase,
) : MedicationTimeDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insertAll; it binds an entity's two fields to the two
   * placeholders.
   */
  private val __insertAdapterOfMedicationTimeEntity: EntityInsertAdapter<MedicationTimeEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMedicationTimeEntity = object : EntityInsertAdapter<MedicationTimeEntity>() {
      // OR REPLACE means re-inserting an existing (medication_id, minute_of_day) pair replaces
      // that row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `medication_times` (`medication_id`,`minute_of_day`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MedicationTimeEntity) {
        statement.bindText(1, entity.medicationId)
        // The Int minute is stored as a SQLite integer, e.g. 08:30 becomes 510.
        statement.bindLong(2, entity.minuteOfDay.toLong())
      }
    }
  }

  /**
   * The whole list is written in one transaction, so a failure partway rolls back the earlier
   * rows; an empty list writes nothing.
   */
  public override suspend fun insertAll(entities: List<MedicationTimeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMedicationTimeEntity.insert(_connection, entities)
  }

  public override suspend fun getForMedication(medicationId: String): List<MedicationTimeEntity> {
    // ORDER BY returns the times ascending, e.g. stored 1200 and 510 come back as [510, 1200].
    val _sql: String = "SELECT * FROM medication_times WHERE medication_id = ? ORDER BY minute_of_day"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, medicationId)
        // Lookup by name throws if the column is missing rather than reading a wrong position.
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medication_id")
        val _columnIndexOfMinuteOfDay: Int = getColumnIndexOrThrow(_stmt, "minute_of_day")
        val _result: MutableList<MedicationTimeEntity> = mutableListOf()
        // step() returns false when rows run out, so a medication with no times yields an empty
        // list.
        while (_stmt.step()) {
          val _item: MedicationTimeEntity
          val _tmpMedicationId: String
          _tmpMedicationId = _stmt.getText(_columnIndexOfMedicationId)
          val _tmpMinuteOfDay: Int
          // Read as Long and narrowed to Int, the inverse of the insert binding.
          _tmpMinuteOfDay = _stmt.getLong(_columnIndexOfMinuteOfDay).toInt()
          _item = MedicationTimeEntity(_tmpMedicationId,_tmpMinuteOfDay)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeForMedication(medicationId: String): Flow<List<MedicationTimeEntity>> {
    val _sql: String = "SELECT * FROM medication_times WHERE medication_id = ? ORDER BY minute_of_day"
    // false means no transaction wraps the query; any write to medication_times, even for other
    // medications, triggers a re-run and a new emission.
    return createFlow(__db, false, arrayOf("medication_times")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, medicationId)
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medication_id")
        val _columnIndexOfMinuteOfDay: Int = getColumnIndexOrThrow(_stmt, "minute_of_day")
        val _result: MutableList<MedicationTimeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationTimeEntity
          val _tmpMedicationId: String
          _tmpMedicationId = _stmt.getText(_columnIndexOfMedicationId)
          val _tmpMinuteOfDay: Int
          _tmpMinuteOfDay = _stmt.getLong(_columnIndexOfMinuteOfDay).toInt()
          _item = MedicationTimeEntity(_tmpMedicationId,_tmpMinuteOfDay)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<MedicationTimeEntity> {
    // No ORDER BY, so row order is whatever SQLite returns.
    val _sql: String = "SELECT * FROM medication_times"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medication_id")
        val _columnIndexOfMinuteOfDay: Int = getColumnIndexOrThrow(_stmt, "minute_of_day")
        val _result: MutableList<MedicationTimeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationTimeEntity
          val _tmpMedicationId: String
          _tmpMedicationId = _stmt.getText(_columnIndexOfMedicationId)
          val _tmpMinuteOfDay: Int
          _tmpMinuteOfDay = _stmt.getLong(_columnIndexOfMinuteOfDay).toInt()
          _item = MedicationTimeEntity(_tmpMedicationId,_tmpMinuteOfDay)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<MedicationTimeEntity>> {
    val _sql: String = "SELECT * FROM medication_times"
    return createFlow(__db, false, arrayOf("medication_times")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medication_id")
        val _columnIndexOfMinuteOfDay: Int = getColumnIndexOrThrow(_stmt, "minute_of_day")
        val _result: MutableList<MedicationTimeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationTimeEntity
          val _tmpMedicationId: String
          _tmpMedicationId = _stmt.getText(_columnIndexOfMedicationId)
          val _tmpMinuteOfDay: Int
          _tmpMinuteOfDay = _stmt.getLong(_columnIndexOfMinuteOfDay).toInt()
          _item = MedicationTimeEntity(_tmpMedicationId,_tmpMinuteOfDay)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step() executes the DELETE inside a write transaction; an id with no rows removes
   * nothing.
   */
  public override suspend fun deleteForMedication(medicationId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM medication_times WHERE medication_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, medicationId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM medication_times"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because the columns map directly to String and Int, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
