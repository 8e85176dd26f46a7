/*
 * Maps rows of the family_tasks table to FamilyTaskEntity objects and back, and attaches each
 * task's family_task_offsets rows for the WithOffsets reads. Writes go through two adapters built
 * once in init: a plain insert that skips conflicting rows, and an upsert that pairs an insert
 * with an update keyed by id. Each read prepares a SELECT, resolves column positions by name,
 * converts each row field by field (0/1 integers to Booleans, SQL NULL to Kotlin null) and closes
 * the statement in a finally block. Offset-bearing reads pass over the same statement twice: first
 * they collect task ids, then, after the private fetch helper fills an id-to-list map, they build
 * results. Suspending calls run through performSuspending, while observe calls return Flows that
 * rerun their query when a listed table changes.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements FamilyTaskDao against a RoomDatabase; each operation does its work on a connection
 * obtained through __db, so the instance holds no row state beyond the database handle and the two
 * write adapters.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_NULLABLE")
public class FamilyTaskDao_Impl(
  __db: RoomDatabase,
) : FamilyTaskDao {
  /**
   * Database that every call below runs against, through performSuspending for one-shot work or
   * createFlow for observed queries.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertAll; its SQL is INSERT OR IGNORE, so an entity whose key already exists is
   * dropped silently instead of overwriting the row or raising an error.
   */
  private val __insertAdapterOfFamilyTaskEntity: EntityInsertAdapter<FamilyTaskEntity>

  /**
   * Used only by upsert; it wraps an insert adapter and an update adapter, and Room's upsert tries
   * the insert first and falls back to the update when the insert hits a primary key or unique
   * conflict.
   */
  private val __upsertAdapterOfFamilyTaskEntity: EntityUpsertAdapter<FamilyTaskEntity>
  /**
   * Both adapters are assigned here, once, and reused by every write call; they must exist before
   * any DAO method runs because insertAll and upsert use them directly.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfFamilyTaskEntity = object : EntityInsertAdapter<FamilyTaskEntity>() {
      // The seventeen placeholders are filled by position, so the column list here, the bind
      // indexes 1 to 17 below and the FamilyTaskEntity fields must stay in the same order; adding
      // a column means changing all three together.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `family_tasks` (`id`,`person_id`,`kind`,`title`,`anchor_epoch_day`,`repeat`,`period_index`,`last_done_epoch_day`,`done`,`amount_fen`,`note`,`enabled`,`remind_minutes`,`pregnancy_id`,`archived`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity per row inserted; nullable fields take bindNull when absent, and Booleans
      // become 1 or 0, the same encoding every reader below decodes with != 0.
      protected override fun bind(statement: SQLiteStatement, entity: FamilyTaskEntity) {
        statement.bindText(1, entity.id)
        val _tmpPersonId: String? = entity.personId
        // person_id may be stored as NULL, and such a row is never matched by the person_id = ?
        // filter in the person queries, because SQL equality is never true against NULL.
        if (_tmpPersonId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPersonId)
        }
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.title)
        statement.bindLong(5, entity.anchorEpochDay)
        statement.bindText(6, entity.repeat)
        // periodIndex is an Int widened to a 64-bit integer; readers narrow it back with toInt,
        // which round-trips any value written through these adapters.
        statement.bindLong(7, entity.periodIndex.toLong())
        val _tmpLastDoneEpochDay: Long? = entity.lastDoneEpochDay
        if (_tmpLastDoneEpochDay == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastDoneEpochDay)
        }
        // done is stored as 1 for true and 0 for false; archiveUnfinishedForPregnancy filters on
        // done = 0, so it relies on this encoding.
        val _tmp: Int = if (entity.done) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        // A null amountFen stays SQL NULL rather than 0, so readers can tell a missing amount from
        // a zero one.
        val _tmpAmountFen: Long? = entity.amountFen
        if (_tmpAmountFen == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAmountFen)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpNote)
        }
        val _tmp_1: Int = if (entity.enabled) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        // remindMinutes is nullable; a present value is widened from Int, an absent one is stored
        // as NULL.
        val _tmpRemindMinutes: Int? = entity.remindMinutes
        if (_tmpRemindMinutes == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpRemindMinutes.toLong())
        }
        val _tmpPregnancyId: String? = entity.pregnancyId
        if (_tmpPregnancyId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPregnancyId)
        }
        // archived uses the same 1/0 encoding; archiveUnfinishedForPregnancy sets it to 1 and only
        // touches rows where it is still 0.
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        statement.bindLong(16, entity.createdAt)
        statement.bindLong(17, entity.updatedAt)
      }
    }
    // The upsert adapter pairs a plain INSERT, whose key conflict raises an error that the upsert
    // can detect, with the UPDATE adapter that then rewrites the existing row.
    this.__upsertAdapterOfFamilyTaskEntity = EntityUpsertAdapter<FamilyTaskEntity>(object :
        EntityInsertAdapter<FamilyTaskEntity>() {
      // There is no conflict clause here on purpose: an OR IGNORE would swallow the key conflict,
      // no error would reach the upsert, and the update path would never run for an existing id.
      protected override fun createQuery(): String = "INSERT INTO `family_tasks` (`id`,`person_id`,`kind`,`title`,`anchor_epoch_day`,`repeat`,`period_index`,`last_done_epoch_day`,`done`,`amount_fen`,`note`,`enabled`,`remind_minutes`,`pregnancy_id`,`archived`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Same binding order as the insert-or-ignore adapter above; the two must be kept in step
      // whenever a field changes.
      protected override fun bind(statement: SQLiteStatement, entity: FamilyTaskEntity) {
        statement.bindText(1, entity.id)
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPersonId)
        }
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.title)
        statement.bindLong(5, entity.anchorEpochDay)
        statement.bindText(6, entity.repeat)
        statement.bindLong(7, entity.periodIndex.toLong())
        val _tmpLastDoneEpochDay: Long? = entity.lastDoneEpochDay
        if (_tmpLastDoneEpochDay == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastDoneEpochDay)
        }
        val _tmp: Int = if (entity.done) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpAmountFen: Long? = entity.amountFen
        if (_tmpAmountFen == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAmountFen)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpNote)
        }
        val _tmp_1: Int = if (entity.enabled) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmpRemindMinutes: Int? = entity.remindMinutes
        if (_tmpRemindMinutes == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpRemindMinutes.toLong())
        }
        val _tmpPregnancyId: String? = entity.pregnancyId
        if (_tmpPregnancyId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPregnancyId)
        }
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        statement.bindLong(16, entity.createdAt)
        statement.bindLong(17, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<FamilyTaskEntity>() {
      // Every column is rewritten, including id itself, and the row is picked by WHERE id = ?;
      // since the same entity.id fills both the SET value and the WHERE value, the key never
      // changes through this update.
      protected override fun createQuery(): String = "UPDATE `family_tasks` SET `id` = ?,`person_id` = ?,`kind` = ?,`title` = ?,`anchor_epoch_day` = ?,`repeat` = ?,`period_index` = ?,`last_done_epoch_day` = ?,`done` = ?,`amount_fen` = ?,`note` = ?,`enabled` = ?,`remind_minutes` = ?,`pregnancy_id` = ?,`archived` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FamilyTaskEntity) {
        statement.bindText(1, entity.id)
        val _tmpPersonId: String? = entity.personId
        if (_tmpPersonId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPersonId)
        }
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.title)
        statement.bindLong(5, entity.anchorEpochDay)
        statement.bindText(6, entity.repeat)
        statement.bindLong(7, entity.periodIndex.toLong())
        val _tmpLastDoneEpochDay: Long? = entity.lastDoneEpochDay
        if (_tmpLastDoneEpochDay == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastDoneEpochDay)
        }
        val _tmp: Int = if (entity.done) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpAmountFen: Long? = entity.amountFen
        if (_tmpAmountFen == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAmountFen)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpNote)
        }
        val _tmp_1: Int = if (entity.enabled) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmpRemindMinutes: Int? = entity.remindMinutes
        if (_tmpRemindMinutes == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpRemindMinutes.toLong())
        }
        val _tmpPregnancyId: String? = entity.pregnancyId
        if (_tmpPregnancyId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPregnancyId)
        }
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        statement.bindLong(16, entity.createdAt)
        statement.bindLong(17, entity.updatedAt)
        // Index 18 feeds the WHERE clause; binding entity.id here selects the existing row, so an
        // id with no matching row updates nothing.
        statement.bindText(18, entity.id)
      }
    })
  }

  /**
   * Writes the whole list through the insert-or-ignore adapter in one write transaction
   * (isReadOnly false, inTransaction true), so an exception part way rolls back the rows already
   * inserted; an empty list inserts nothing.
   */
  public override suspend fun insertAll(entities: List<FamilyTaskEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFamilyTaskEntity.insert(_connection, entities)
  }

  /**
   * Inserts the entity or, when its id already exists, overwrites every column of that row; the
   * write transaction makes the insert attempt and the fallback update commit together.
   */
  public override suspend fun upsert(entity: FamilyTaskEntity) {
    performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfFamilyTaskEntity.upsert(_connection, entity)
    }
  }

  /**
   * Reads one task by id in a read-only call without a transaction, which is enough for a single
   * statement; returns null when no row matches, and reads only the first row if several did.
   */
  public override suspend fun `get`(id: String): FamilyTaskEntity? {
    val _sql: String = "SELECT * FROM family_tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column positions are looked up by name rather than assumed from SELECT *, so a table
        // whose column order differs still maps correctly; a missing column throws here, before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: FamilyTaskEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          // period_index is read as a 64-bit integer and narrowed with toInt, matching the Int the
          // write adapters bound.
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          // Any nonzero stored value reads as true, so a row holding 2 in done still decodes as
          // done.
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Constructor arguments are positional, so their order must follow the FamilyTaskEntity
          // constructor; swapping two fields of the same type, such as kind and title, would still
          // compile but would mix up the values.
          _result = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a
        // conversion throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the full-table query when collected and again each time family_tasks
   * is invalidated by a write; the false flag means each run is not wrapped in a transaction,
   * which is enough for a single statement.
   */
  public override fun observeAll(): Flow<List<FamilyTaskEntity>> {
    val _sql: String = "SELECT * FROM family_tasks"
    return createFlow(__db, false, arrayOf("family_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Rows are appended in the order the query returns them; with no ORDER BY, SQL does not
        // fix that order, so callers that need sorting must sort themselves.
        val _result: MutableList<FamilyTaskEntity> = mutableListOf()
        // An empty table leaves the loop at once, and the Flow emits an empty list rather than
        // null.
        while (_stmt.step()) {
          val _item: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observeAll: the same query and row mapping, run once in a read-only
   * call without a transaction and returned as a list.
   */
  public override suspend fun getAll(): List<FamilyTaskEntity> {
    val _sql: String = "SELECT * FROM family_tasks"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<FamilyTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes tasks together with their offsets. Both tables are listed, so a change to
   * family_task_offsets alone also reruns the query, and the true flag wraps each run in a
   * transaction so that the task passes and the offsets query see the same data.
   */
  public override fun observeAllWithOffsets(): Flow<List<FamilyTaskWithOffsets>> {
    val _sql: String = "SELECT * FROM family_tasks"
    return createFlow(__db, true, arrayOf("family_task_offsets",
        "family_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Map from task id to the list that will hold that task's offsets; it is seeded with empty
        // lists so that the fetch helper only has to append, and so that a task with no offsets
        // still gets a list.
        val _collectionOffsets: ArrayMap<String, MutableList<FamilyTaskOffsetEntity>> = ArrayMap()
        // First pass: reads only the id of each row to collect the keys for the offsets query; the
        // entities themselves are built in the second pass.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          // The containsKey check keeps one list per id, so a repeated id would share a single
          // list instead of having it replaced.
          if (!_collectionOffsets.containsKey(_tmpKey)) {
            _collectionOffsets.put(_tmpKey, mutableListOf())
          }
        }
        // reset rewinds the statement, keeping any bound arguments, so that the second loop
        // rereads the same rows from the first one.
        _stmt.reset()
        // Fills every list in the map with its offset rows on this same connection, so the offsets
        // query runs inside this flow's transaction.
        __fetchRelationshipfamilyTaskOffsetsAsioGithubXiaohaoz1JiarenxiaDataDbFamilyTaskOffsetEntity(_connection, _collectionOffsets)
        val _result: MutableList<FamilyTaskWithOffsets> = mutableListOf()
        // Second pass: builds each task and pairs it with the list that was gathered for its id.
        while (_stmt.step()) {
          val _item: FamilyTaskWithOffsets
          val _tmpTask: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpTask = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpOffsetsCollection: MutableList<FamilyTaskOffsetEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          // getValue throws for a missing key, but every id read here was added during the first
          // pass over the same rows, and the surrounding transaction keeps the table from changing
          // between the passes.
          _tmpOffsetsCollection = _collectionOffsets.getValue(_tmpKey_1)
          // The offsets list handed to FamilyTaskWithOffsets is the same mutable list object that
          // the fetch helper filled.
          _item = FamilyTaskWithOffsets(_tmpTask,_tmpOffsetsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeAllWithOffsets; unlike getAll it sets inTransaction to true, because
   * two queries, tasks and then offsets, must read one consistent snapshot.
   */
  public override suspend fun getAllWithOffsets(): List<FamilyTaskWithOffsets> {
    val _sql: String = "SELECT * FROM family_tasks"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _collectionOffsets: ArrayMap<String, MutableList<FamilyTaskOffsetEntity>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionOffsets.containsKey(_tmpKey)) {
            _collectionOffsets.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        // Example: tasks a and b, with two family_task_offsets rows whose task_id is a, leave the
        // map as a holding two offsets and b holding an empty list, so b is returned with no
        // offsets rather than being dropped.
        __fetchRelationshipfamilyTaskOffsetsAsioGithubXiaohaoz1JiarenxiaDataDbFamilyTaskOffsetEntity(_connection, _collectionOffsets)
        val _result: MutableList<FamilyTaskWithOffsets> = mutableListOf()
        while (_stmt.step()) {
          val _item: FamilyTaskWithOffsets
          val _tmpTask: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpTask = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpOffsetsCollection: MutableList<FamilyTaskOffsetEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpOffsetsCollection = _collectionOffsets.getValue(_tmpKey_1)
          _item = FamilyTaskWithOffsets(_tmpTask,_tmpOffsetsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes tasks whose person_id equals the argument; tasks with a NULL person_id are never
   * included, and only family_tasks is watched because no offsets are read.
   */
  public override fun observeForPerson(personId: String): Flow<List<FamilyTaskEntity>> {
    val _sql: String = "SELECT * FROM family_tasks WHERE person_id = ?"
    return createFlow(__db, false, arrayOf("family_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound inside the flow block, so every rerun binds the same
        // personId that was captured when observeForPerson was called.
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<FamilyTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Person-filtered version of observeAllWithOffsets; with an unknown personId the map stays
   * empty, the fetch helper returns at once, and the Flow emits an empty list.
   */
  public override fun observeForPersonWithOffsets(personId: String): Flow<List<FamilyTaskWithOffsets>> {
    val _sql: String = "SELECT * FROM family_tasks WHERE person_id = ?"
    return createFlow(__db, true, arrayOf("family_task_offsets", "family_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, personId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _collectionOffsets: ArrayMap<String, MutableList<FamilyTaskOffsetEntity>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionOffsets.containsKey(_tmpKey)) {
            _collectionOffsets.put(_tmpKey, mutableListOf())
          }
        }
        // reset keeps the bound personId, so the second pass reads exactly the rows whose ids the
        // first pass collected.
        _stmt.reset()
        __fetchRelationshipfamilyTaskOffsetsAsioGithubXiaohaoz1JiarenxiaDataDbFamilyTaskOffsetEntity(_connection, _collectionOffsets)
        val _result: MutableList<FamilyTaskWithOffsets> = mutableListOf()
        while (_stmt.step()) {
          val _item: FamilyTaskWithOffsets
          val _tmpTask: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpTask = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpOffsetsCollection: MutableList<FamilyTaskOffsetEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpOffsetsCollection = _collectionOffsets.getValue(_tmpKey_1)
          _item = FamilyTaskWithOffsets(_tmpTask,_tmpOffsetsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same two-pass pattern, filtered by pregnancy_id; tasks with a NULL pregnancy_id never appear,
   * and both tables are watched so that offset edits also trigger a new emission.
   */
  public override fun observeForPregnancyWithOffsets(pregnancyId: String):
      Flow<List<FamilyTaskWithOffsets>> {
    val _sql: String = "SELECT * FROM family_tasks WHERE pregnancy_id = ?"
    return createFlow(__db, true, arrayOf("family_task_offsets", "family_tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pregnancyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _collectionOffsets: ArrayMap<String, MutableList<FamilyTaskOffsetEntity>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionOffsets.containsKey(_tmpKey)) {
            _collectionOffsets.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        __fetchRelationshipfamilyTaskOffsetsAsioGithubXiaohaoz1JiarenxiaDataDbFamilyTaskOffsetEntity(_connection, _collectionOffsets)
        val _result: MutableList<FamilyTaskWithOffsets> = mutableListOf()
        while (_stmt.step()) {
          val _item: FamilyTaskWithOffsets
          val _tmpTask: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpTask = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpOffsetsCollection: MutableList<FamilyTaskOffsetEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpOffsetsCollection = _collectionOffsets.getValue(_tmpKey_1)
          _item = FamilyTaskWithOffsets(_tmpTask,_tmpOffsetsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one task and its offsets in a read-only transaction; when no row has this id, the map
   * stays empty, no offsets query is issued, and the result is null.
   */
  public override suspend fun getWithOffsets(id: String): FamilyTaskWithOffsets? {
    val _sql: String = "SELECT * FROM family_tasks WHERE id = ?"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPersonId: Int = getColumnIndexOrThrow(_stmt, "person_id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAnchorEpochDay: Int = getColumnIndexOrThrow(_stmt, "anchor_epoch_day")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfPeriodIndex: Int = getColumnIndexOrThrow(_stmt, "period_index")
        val _columnIndexOfLastDoneEpochDay: Int = getColumnIndexOrThrow(_stmt, "last_done_epoch_day")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfRemindMinutes: Int = getColumnIndexOrThrow(_stmt, "remind_minutes")
        val _columnIndexOfPregnancyId: Int = getColumnIndexOrThrow(_stmt, "pregnancy_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _collectionOffsets: ArrayMap<String, MutableList<FamilyTaskOffsetEntity>> = ArrayMap()
        // Even for a single-id lookup the first pass loops over every returned row, so the map
        // holds whatever ids the query produced before the result row is read.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionOffsets.containsKey(_tmpKey)) {
            _collectionOffsets.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        __fetchRelationshipfamilyTaskOffsetsAsioGithubXiaohaoz1JiarenxiaDataDbFamilyTaskOffsetEntity(_connection, _collectionOffsets)
        val _result: FamilyTaskWithOffsets?
        if (_stmt.step()) {
          val _tmpTask: FamilyTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPersonId: String?
          if (_stmt.isNull(_columnIndexOfPersonId)) {
            _tmpPersonId = null
          } else {
            _tmpPersonId = _stmt.getText(_columnIndexOfPersonId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAnchorEpochDay: Long
          _tmpAnchorEpochDay = _stmt.getLong(_columnIndexOfAnchorEpochDay)
          val _tmpRepeat: String
          _tmpRepeat = _stmt.getText(_columnIndexOfRepeat)
          val _tmpPeriodIndex: Int
          _tmpPeriodIndex = _stmt.getLong(_columnIndexOfPeriodIndex).toInt()
          val _tmpLastDoneEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfLastDoneEpochDay)) {
            _tmpLastDoneEpochDay = null
          } else {
            _tmpLastDoneEpochDay = _stmt.getLong(_columnIndexOfLastDoneEpochDay)
          }
          val _tmpDone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDone).toInt()
          _tmpDone = _tmp != 0
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp_1 != 0
          val _tmpRemindMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRemindMinutes)) {
            _tmpRemindMinutes = null
          } else {
            _tmpRemindMinutes = _stmt.getLong(_columnIndexOfRemindMinutes).toInt()
          }
          val _tmpPregnancyId: String?
          if (_stmt.isNull(_columnIndexOfPregnancyId)) {
            _tmpPregnancyId = null
          } else {
            _tmpPregnancyId = _stmt.getText(_columnIndexOfPregnancyId)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _tmpTask = FamilyTaskEntity(_tmpId,_tmpPersonId,_tmpKind,_tmpTitle,_tmpAnchorEpochDay,_tmpRepeat,_tmpPeriodIndex,_tmpLastDoneEpochDay,_tmpDone,_tmpAmountFen,_tmpNote,_tmpEnabled,_tmpRemindMinutes,_tmpPregnancyId,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt)
          val _tmpOffsetsCollection: MutableList<FamilyTaskOffsetEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpOffsetsCollection = _collectionOffsets.getValue(_tmpKey_1)
          _result = FamilyTaskWithOffsets(_tmpTask,_tmpOffsetsCollection)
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
   * Returns the total number of task rows, archived and done ones included, because the query has
   * no filter.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM family_tasks"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even for an empty table, giving 0; the else branch also returns
        // 0 if no row comes back at all.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only column; the 64-bit count is narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the task with this id in a write transaction; an id with no row deletes nothing and
   * raises no error.
   */
  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM family_tasks WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE; its result is not checked, so the caller cannot tell
        // whether any row was removed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks as archived every task of the pregnancy that is neither done nor already archived,
   * stamping updated_at. Example: three tasks of pregnancy p with (done, archived) of (0,0), (1,0)
   * and (0,1), and updatedAt 500, give only the first one archived = 1 and updated_at 500; the
   * other two keep their old updated_at.
   */
  public override suspend fun archiveUnfinishedForPregnancy(pregnancyId: String, updatedAt: Long) {
    val _sql: String =
        "UPDATE family_tasks SET archived = 1, updated_at = ? WHERE pregnancy_id = ? AND done = 0 AND archived = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Arguments are bound in placeholder order: updatedAt fills the SET clause first, then
        // pregnancyId fills the WHERE clause second.
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, pregnancyId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every task linked to the pregnancy, whether done or archived or not; tasks with a NULL
   * pregnancy_id are never matched.
   */
  public override suspend fun deleteForPregnancy(pregnancyId: String) {
    val _sql: String = "DELETE FROM family_tasks WHERE pregnancy_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pregnancyId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties family_tasks in one write transaction; any active Flow watching family_tasks then
   * reruns and yields an empty list.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM family_tasks"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fills each list in _map with the family_task_offsets rows whose task_id equals its key. It
   * appends to the lists already present and never adds keys, so callers must seed every key with
   * an empty list first, as the WithOffsets reads do.
   */
  private fun __fetchRelationshipfamilyTaskOffsetsAsioGithubXiaohaoz1JiarenxiaDataDbFamilyTaskOffsetEntity(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<FamilyTaskOffsetEntity>>) {
    val _mapKeySet: Set<String> = _map.keys
    // No keys means no tasks were read; returning here avoids building an IN () clause with no
    // placeholders.
    if (_mapKeySet.isEmpty()) {
      return
    }
    // Above 999 keys, recursiveFetchArrayMap splits the map into batches of at most 999 and calls
    // this method again on each; with the true flag the smaller maps share the same list objects,
    // so filling them fills _map. Example: 2500 keys are fetched as 999, 999 and 502.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipfamilyTaskOffsetsAsioGithubXiaohaoz1JiarenxiaDataDbFamilyTaskOffsetEntity(_connection, _tmpMap)
      }
      return
    }
    val _stmtBuilder: StringBuilder = StringBuilder()
    // The selected columns are fixed here, which is why the column indexes further down can be the
    // constants 0, 1 and 2 for id, task_id and days_before.
    _stmtBuilder.append("SELECT `id`,`task_id`,`days_before` FROM `family_task_offsets` WHERE `task_id` IN (")
    val _inputSize: Int = _mapKeySet.size
    // Adds one ? per key, separated by commas; for three keys the statement ends in IN (?,?,?).
    appendPlaceholders(_stmtBuilder, _inputSize)
    _stmtBuilder.append(")")
    val _sql: String = _stmtBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the key set's iteration order, one per placeholder, starting at index 1.
    for (_item: String in _mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // getColumnIndex returns -1 instead of throwing; in that case the method returns with the
      // lists unchanged, and the finally block still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "task_id")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfTaskId: Int = 1
      val _columnIndexOfDaysBefore: Int = 2
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Looking up the list by the row's task_id routes each offset to its own task; a row whose
        // key is not in this map is skipped.
        val _tmpRelation: MutableList<FamilyTaskOffsetEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: FamilyTaskOffsetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpDaysBefore: Int
          // days_before is read as a 64-bit integer and narrowed to Int.
          _tmpDaysBefore = _stmt.getLong(_columnIndexOfDaysBefore).toInt()
          _item_1 = FamilyTaskOffsetEntity(_tmpId,_tmpTaskId,_tmpDaysBefore)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converters, since every column maps directly to a text
     * or integer value.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
