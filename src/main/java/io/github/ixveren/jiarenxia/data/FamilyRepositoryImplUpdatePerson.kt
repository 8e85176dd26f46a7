/*
 * Edits an existing person: loads the stored row, overwrites the draft's fields with the update
 * time, then resyncs phones and both birthday calendars; the only error returned is a missing
 * person.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.CalendarType

/** 编辑已有人物：更新字段和时间戳，重新同步电话 / 生日。人物不存在时返回 PersonNotFound。 */
internal suspend fun FamilyRepositoryImpl.updatePerson(
  personId: String,
  draft: PersonDraft,
  now: Long,
): FamilyError? {
  val existing = personDao.getById(personId) ?: return FamilyError.PersonNotFound
  // copy keeps every unlisted field from the stored row.
  val updated = existing.copy(
    name = draft.name.trim(),
    gender = draft.gender,
    note = draft.note.cleanNote(),
    livingStatus = draft.livingStatus,
    siblingRank = draft.siblingRank,
    updatedAt = now,
  )
  personDao.update(updated)
  syncPhones(personId, draft.phones, now)
  syncBirthday(personId, CalendarType.SOLAR, draft.birthdays.solar, now)
  syncBirthday(personId, CalendarType.LUNAR, draft.birthdays.lunar, now)
  return null
}
