package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val ids: IdGenerator,
    private val clock: TimeSource,
    private val lunar: LunarCalendar,
) : FamilyRepository {

    private fun validateDraft(draft: PersonDraft): FamilyError? {
        if (draft.name.isBlank()) return FamilyError.NameRequired
        draft.siblingRank?.let { rank ->
            if (rank !in 1..50) return FamilyError.InvalidSiblingRank
        }
        validateBirthdays(draft.birthdays)?.let { return it }
        val seenNormalized = HashSet<String>()
        var primaryCount = 0
        for (phone in draft.phones) {
            if (phone.number.isBlank()) return FamilyError.EmptyPhoneNumber
            val normalized = normalizePhone(phone.number)
            // Duplicates are found after normalization, so two spellings of one number are
            // rejected.
            if (!seenNormalized.add(normalized)) return FamilyError.DuplicatePhone
            if (phone.isPrimary) primaryCount++
        }
        // More than one primary is an error, but zero primaries is allowed.
        if (primaryCount > 1) return FamilyError.MultiplePrimary
        return null
    }

    private fun validateBirthdays(birthdays: PersonBirthdays): FamilyError? {
        for (value in birthdays.list) {
            when (value.calendar) {
                CalendarType.SOLAR -> {
                    if (!value.date.isValid) return FamilyError.InvalidBirthday
                    // The year is optional. When present it must fall between 1800 and the current
                    // year.
                    value.date.year?.let { year -> if (year !in 1800..currentYear()) return FamilyError.InvalidBirthday }
                }
                CalendarType.LUNAR -> {
                    if (value.date.month !in 1..12 || value.date.day !in 1..30) return FamilyError.InvalidBirthday
                    val year = value.date.year
                    // Without a year the lunar date cannot be converted, so only the ranges above
                    // apply.
                    if (year != null) {
                        if (year !in 1900..currentYear()) return FamilyError.InvalidBirthday
                        // Month and day ranges alone cannot tell whether this lunar date exists in
                        // that year (for example a day 30 in a shorter month, or a leap month the
                        // year lacks). A null from the conversion means it does not exist.
                        if (lunar.toSolar(year, value.date.month, value.date.day, value.leapMonth) == null) {
                            return FamilyError.InvalidBirthday
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * The year comes from the injected clock in the device zone, so near New Year it depends on
     * that zone.
     */
    private fun currentYear(): Int =
        Instant.ofEpochMilli(clock.now()).atZone(ZoneId.systemDefault()).year

    private suspend fun insertPerson(id: String, draft: PersonDraft, isSelf: Boolean, now: Long) {
        getPersonDao().insert(
            PersonEntity(
                id = id,
                name = draft.name.trim(),
                gender = draft.gender,
                handle = null,
                note = draft.note.cleanNote(),
                livingStatus = draft.livingStatus,
                isSelf = isSelf,
                siblingRank = draft.siblingRank,
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    private suspend fun insertPhones(personId: String, phones: List<PhoneDraft>, now: Long) {
        // A phone stays primary only while ACTIVE, so an inactive draft marked primary is stored
        // as non-primary.
        phones.forEachIndexed { index, phone ->
            getPhoneDao().insert(
                PhoneNumberEntity(
                    id = ids.newId(),
                    personId = personId,
                    number = phone.number.trim(),
                    label = phone.label,
                    status = phone.status,
                    isPrimary = phone.isPrimary && phone.status == PhoneStatus.ACTIVE,
                    note = phone.note.cleanNote(),
                    // Offset by the index so the phones keep their draft order.
                    createdAt = now + index,
                    updatedAt = now,
                ),
            )
        }
    }

}
