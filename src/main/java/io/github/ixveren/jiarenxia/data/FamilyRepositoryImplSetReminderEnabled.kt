/*
 * Turns the reminder on or off for a person's date of the given type. When no preference exists
 * yet, one is created with default offsets. A missing date of any type is reported as NoBirthday.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import kotlin.jvm.internal.Ref

internal suspend fun FamilyRepositoryImpl.setReminderEnabledAction(
    personId: String,
    type: ImportantDateType,
    error: Ref.ObjectRef<FamilyError?>,
    enabled: Boolean,
    now: Long,
) {
    val date = dateDao.getByPersonAndType(personId, type.name)
    if (date == null) {
        error.element = FamilyError.NoBirthday
        return
    }
    val existing = prefDao.getForDate(date.id)
    if (existing != null) {
        // Only the flag and timestamp change, so stored offsets are kept.
        prefDao.update(existing.copy(enabled = enabled, updatedAt = now))
    } else {
        insertPreference(date.id, enabled, now, FamilyRepositoryImpl.defaultOffsets(type))
    }
}
