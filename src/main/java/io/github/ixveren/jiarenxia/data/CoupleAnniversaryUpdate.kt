/*
 * Sets or clears one type of important date that a person shares with their spouse, and reports
 * failures by writing into the shared error ref and returning instead of throwing. run first loads
 * the person, then resolves the spouse from the first spouse relation. A non-null value updates
 * whichever side already holds a record, or creates one. A null value deletes the records on both
 * sides.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import kotlin.jvm.internal.Ref

internal class CoupleAnniversaryUpdate(
    private val repository: FamilyRepositoryImpl,
    private val personId: String,
    private val error: Ref.ObjectRef<FamilyError?>,
    private val value: BirthdayValue?,
    private val type: ImportantDateType,
    private val now: Long,
) {
    suspend fun run() {
        val person = repository.personDao.getById(personId) ?: run {
            error.element = FamilyError.PersonNotFound
            return
        }
        // Only the first spouse record counts, and the spouse is its other end: with source A and
        // target B, a personId of B gives A.
        val rel = repository.relDao.getSpouseRecords(personId).firstOrNull()
        val spouseId = rel?.let {
            if (it.sourcePersonId == personId) it.targetPersonId else it.sourcePersonId
        }

        if (value != null) {
            // Setting a date needs a spouse, but clearing does not.
            val spouse = spouseId ?: run {
                error.element = FamilyError.NoSpouse
                return
            }
            val spouseDate = repository.dateDao.getByPersonAndType(spouse, type.name)
            val selfDate = repository.dateDao.getByPersonAndType(personId, type.name)
            // The date is shared by the couple: update whichever record already exists, else create one.
            when {
                // When both sides hold a record, the spouse's one is updated and the person's own
                // stays as it was.
                spouseDate != null -> with(repository) { spouseDate.withValue(value, now) }.let { repository.dateDao.update(it) }
                selfDate != null -> with(repository) { selfDate.withValue(value, now) }.let { repository.dateDao.update(it) }
                else -> {
                    // A new record is owned by the person rather than the spouse, and gets an
                    // enabled preference with the type's default offsets.
                    val created = repository.dateEntity(personId, type, value, now)
                    repository.dateDao.insert(created)
                    repository.insertPreference(
                        created.id,
                        true,
                        now,
                        FamilyRepositoryImpl.defaultOffsets(type),
                    )
                }
            }
        } else {
            repository.dateDao.deleteByPersonAndType(personId, type.name)
            // With no spouse, only the person's own record is removed and no error is set.
            spouseId?.also { repository.dateDao.deleteByPersonAndType(it, type.name) }
        }
    }
}
