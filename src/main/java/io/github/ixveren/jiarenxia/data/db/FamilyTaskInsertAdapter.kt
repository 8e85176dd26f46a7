/*
 * Turns one FamilyTaskEntity into a new row of family_tasks. createQuery gives a plain INSERT
 * whose seventeen placeholders follow the listed column order, and bind fills them from the
 * entity's fields. With no conflict clause, SQLite's default ABORT applies, so inserting an id
 * that already exists makes the statement fail.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class FamilyTaskInsertAdapter : EntityInsertAdapter<FamilyTaskEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `family_tasks` (`id`,`person_id`,`kind`,`title`,`anchor_epoch_day`,`repeat`,`period_index`,`last_done_epoch_day`,`done`,`amount_fen`,`note`,`enabled`,`remind_minutes`,`pregnancy_id`,`archived`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholder indexes start at 1 and must match the column list in createQuery, so adding or
   * moving a column means changing both together. Nullable fields bind NULL when they have no
   * value.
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
    statement.bindLong(7, entity.periodIndex.toLong())
    val _tmpLastDoneEpochDay: Long? = entity.lastDoneEpochDay
    if (_tmpLastDoneEpochDay == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpLastDoneEpochDay)
    }
    // Booleans are stored as integers, true as 1 and false as 0. enabled and archived below follow
    // the same rule.
    statement.bindLong(9, if (entity.done) 1L else 0L)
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
    // remindMinutes is an Int, widened with toLong, so 90 is stored as the integer 90. A null
    // value leaves the column NULL, not 0.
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
    // Both timestamps are stored exactly as the entity holds them. Nothing here fills in the
    // current time.
    statement.bindLong(16, entity.createdAt)
    statement.bindLong(17, entity.updatedAt)
  }
}
