package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("ArrayInDataClass", "CAST_NEVER_SUCCEEDS", "LocalVariableName",
    "RedundantVisibilityModifier", "RemoveRedundantQualifierName", "UNCHECKED_CAST",
    "UnnecessaryOptInAnnotation", "KotlinRedundantDiagnosticSuppress")
@Generated(value = ["androidx.room.RoomProcessor"])
public class PregnancyBabyDao_Impl(
  __db: RoomDatabase,
) : PregnancyBabyDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPregnancyBabyEntity: EntityInsertAdapter<PregnancyBabyEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPregnancyBabyEntity = object : EntityInsertAdapter<PregnancyBabyEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `pregnancy_babies` (`pregnancy_id`,`baby_person_id`,`birth_minute`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PregnancyBabyEntity) {
        statement.bindText(1, entity.pregnancyId)
        statement.bindText(2, entity.babyPersonId)
        val _tmpBirthMinute: Int? = entity.birthMinute
        if (_tmpBirthMinute == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpBirthMinute.toLong())
        }
      }
    }
  }

  public override suspend fun insertAll(entities: List<PregnancyBabyEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPregnancyBabyEntity.insert(_connection, entities)
  }

  public override suspend fun getForPregnancy(pregnancyId: String): List<PregnancyBabyEntity> {
    val _sql: String =
        "SELECT * FROM pregnancy_babies WHERE pregnancy_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pregnancyId)
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfBabyPersonId: Int = getColumnIndexOrThrow(_stmt, "baby_person_id")
        val _columnIndexOfBirthMinute: Int = getColumnIndexOrThrow(_stmt, "birth_minute")
        val _result: MutableList<PregnancyBabyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyBabyEntity
          val _tmpPregnancyId: String
          _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          val _tmpBabyPersonId: String
          _tmpBabyPersonId = _stmt.getText(_columnIndexOfBabyPersonId)
          val _tmpBirthMinute: Int?
          if (_stmt.isNull(_columnIndexOfBirthMinute)) {
            _tmpBirthMinute = null
          } else {
            _tmpBirthMinute = _stmt.getLong(_columnIndexOfBirthMinute).toInt()
          }
          _item = PregnancyBabyEntity(_tmpPregnancyId,_tmpBabyPersonId,_tmpBirthMinute)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getForBaby(babyPersonId: String): List<PregnancyBabyEntity> {
    val _sql: String = "SELECT * FROM pregnancy_babies WHERE baby_person_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, babyPersonId)
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfBabyPersonId: Int = getColumnIndexOrThrow(_stmt, "baby_person_id")
        val _columnIndexOfBirthMinute: Int = getColumnIndexOrThrow(_stmt, "birth_minute")
        val _result: MutableList<PregnancyBabyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyBabyEntity
          val _tmpPregnancyId: String
          _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          val _tmpBabyPersonId: String
          _tmpBabyPersonId = _stmt.getText(_columnIndexOfBabyPersonId)
          val _tmpBirthMinute: Int?
          if (_stmt.isNull(_columnIndexOfBirthMinute)) {
            _tmpBirthMinute = null
          } else {
            _tmpBirthMinute = _stmt.getLong(_columnIndexOfBirthMinute).toInt()
          }
          _item = PregnancyBabyEntity(_tmpPregnancyId,_tmpBabyPersonId,_tmpBirthMinute)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<PregnancyBabyEntity> {
    val _sql: String = "SELECT * FROM pregnancy_babies"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfBabyPersonId: Int = getColumnIndexOrThrow(_stmt, "baby_person_id")
        val _columnIndexOfBirthMinute: Int = getColumnIndexOrThrow(_stmt, "birth_minute")
        val _result: MutableList<PregnancyBabyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyBabyEntity
          val _tmpPregnancyId: String
          _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          val _tmpBabyPersonId: String
          _tmpBabyPersonId = _stmt.getText(_columnIndexOfBabyPersonId)
          val _tmpBirthMinute: Int?
          if (_stmt.isNull(_columnIndexOfBirthMinute)) {
            _tmpBirthMinute = null
          } else {
            _tmpBirthMinute = _stmt.getLong(_columnIndexOfBirthMinute).toInt()
          }
          _item = PregnancyBabyEntity(_tmpPregnancyId,_tmpBabyPersonId,_tmpBirthMinute)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<PregnancyBabyEntity>> {
    val _sql: String = "SELECT * FROM pregnancy_babies"
    return createFlow(__db, false, arrayOf("pregnancy_babies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfBabyPersonId: Int = getColumnIndexOrThrow(_stmt, "baby_person_id")
        val _columnIndexOfBirthMinute: Int = getColumnIndexOrThrow(_stmt, "birth_minute")
        val _result: MutableList<PregnancyBabyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyBabyEntity
          val _tmpPregnancyId: String
          _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          val _tmpBabyPersonId: String
          _tmpBabyPersonId = _stmt.getText(_columnIndexOfBabyPersonId)
          val _tmpBirthMinute: Int?
          if (_stmt.isNull(_columnIndexOfBirthMinute)) {
            _tmpBirthMinute = null
          } else {
            _tmpBirthMinute = _stmt.getLong(_columnIndexOfBirthMinute).toInt()
          }
          _item = PregnancyBabyEntity(_tmpPregnancyId,_tmpBabyPersonId,_tmpBirthMinute)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForPregnancy(pregnancyId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pregnancy_babies WHERE pregnancy_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, pregnancyId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM pregnancy_babies"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
