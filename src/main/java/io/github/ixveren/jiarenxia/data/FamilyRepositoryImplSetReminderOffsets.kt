/*
 * Replaces the reminder offsets for a person's date of the given type and reports NoBirthday when
 * no such date exists. A missing preference is inserted first and then read back, so its id is
 * available.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import kotlin.jvm.internal.Ref

internal suspend fun FamilyRepositoryImpl.setReminderOffsetsAction(
    personId: String,
    type: ImportantDateType,
    error: Ref.ObjectRef<FamilyError?>,
    now: Long,
    offsets: Set<Int>,
) {
    val date = dateDao.getByPersonAndType(personId, type.name)
    if (date == null) {
        error.element = FamilyError.NoBirthday
        return
    }
    val pref = prefDao.getForDate(date.id) ?: run {
        insertPreference(date.id, true, now, FamilyRepositoryImpl.defaultOffsets(type))
        prefDao.getForDate(date.id)
    }
    // If the read-back still finds nothing, the function returns without touching offsets.
    if (pref == null) return
    offsetDao.deleteForPreference(pref.id)
    // Old offsets are deleted, then the set is stored in ascending order, each row with a fresh
    // id; for example, {7, 1} inserts 1 then 7.
    offsetDao.insertAll(offsets.sorted().map { ReminderOffsetEntity(ids.newId(), pref.id, it) })
}
