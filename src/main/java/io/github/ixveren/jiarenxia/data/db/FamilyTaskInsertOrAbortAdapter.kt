/*
 * Writes a new FamilyTaskEntity row with an explicit INSERT OR ABORT. An id that already exists
 * fails the statement and undoes that statement's changes, with no replace or ignore. The column
 * list, placeholder order and bind logic match the plain insert adapter field for field, so the
 * two must be changed together.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class FamilyTaskInsertOrAbortAdapter : EntityInsertAdapter<FamilyTaskEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `family_tasks` (`id`,`person_id`,`kind`,`title`,`anchor_epoch_day`,`repeat`,`period_index`,`last_done_epoch_day`,`done`,`amount_fen`,`note`,`enabled`,`remind_minutes`,`pregnancy_id`,`archived`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Each bind index is the 1-based position of a column in createQuery's list. For example, index
   * 6 is `repeat` and index 14 is `pregnancy_id`.
   */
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
    // periodIndex defaults to 0 in the entity and is stored as a Long.
    statement.bindLong(7, entity.periodIndex.toLong())
    val _tmpLastDoneEpochDay: Long? = entity.lastDoneEpochDay
    if (_tmpLastDoneEpochDay == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpLastDoneEpochDay)
    }
    // done, enabled and archived are written as 1 or 0, never as text.
    statement.bindLong(9, if (entity.done) 1L else 0L)
    // amountFen is a whole number of fen stored as a Long, so 12.50 arrives as 1250. A null amount
    // stays NULL, so it can be told apart from 0.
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
    statement.bindLong(12, if (entity.enabled) 1L else 0L)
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
    statement.bindLong(15, if (entity.archived) 1L else 0L)
    statement.bindLong(16, entity.createdAt)
    statement.bindLong(17, entity.updatedAt)
  }
}
