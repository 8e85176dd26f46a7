/*
 * Sets or clears a person's death-anniversary date and reports failures by setting the shared
 * error reference instead of throwing. Clearing deletes the stored date. Setting needs the person
 * to be deceased. It then updates the existing date, or inserts a new one along with an enabled
 * reminder preference.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import kotlin.jvm.internal.Ref

internal suspend fun FamilyRepositoryImpl.setDeathAnniversaryAction(
    personId: String,
    error: Ref.ObjectRef<FamilyError?>,
    value: BirthdayValue?,
    now: Long,
) {
    val person = personDao.getById(personId)
    if (person == null) {
        error.element = FamilyError.PersonNotFound
        return
    }
    // A null value means clear, and this check runs before the status check, so clearing works for
    // any existing person, deceased or not.
    if (value == null) {
        dateDao.deleteByPersonAndType(personId, ImportantDateType.DEATH_ANNIVERSARY.name)
        return
    }
    if (person.livingStatus != LivingStatus.DECEASED) {
        error.element = FamilyError.NotDeceased
        return
    }
    val existing = dateDao.getByPersonAndType(personId, ImportantDateType.DEATH_ANNIVERSARY.name)
    if (existing != null) {
        // Updating the found row avoids a second death-anniversary date for the person, and no new
        // preference is added.
        dateDao.update(existing.withValue(value, now))
        return
    }
    val date = dateEntity(personId, ImportantDateType.DEATH_ANNIVERSARY, value, now)
    dateDao.insert(date)
    // Only a newly inserted date gets a preference: enabled, with this type's default offsets.
    insertPreference(date.id, true, now, FamilyRepositoryImpl.defaultOffsets(ImportantDateType.DEATH_ANNIVERSARY))
}
