/*
 * Sets one birthday for a person when invoked: if the person row is missing, it records
 * PersonNotFound in the shared error holder and stops; otherwise it passes the write and timestamp
 * to syncBirthday.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType

import kotlin.jvm.internal.Ref

internal class SetBirthdayUpdate(
    private val impl: FamilyRepositoryImpl,
    private val personId: String,
    private val error: Ref.ObjectRef<FamilyError?>,
    private val calendar: CalendarType,
    private val value: BirthdayValue,
    private val now: Long,
) {
    suspend operator fun invoke() {
        if (impl.personDao.getById(personId) == null) {
            error.element = FamilyError.PersonNotFound
            return
        }
        impl.syncBirthday(personId, calendar, value, now)
    }
}
