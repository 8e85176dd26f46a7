package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : FamilyRepository {

    // ── sibling age order ──────────────────────────────────────────────────
    override suspend fun setSiblingAgeOrder(
        relationshipId: String,
        subjectId: String,
        order: RelativeAgeOrder?,
    ): FamilyResult<Unit> {
        val rel = relDao.getById(relationshipId)
            ?: return FamilyResult.Failure(FamilyError.RelationshipNotFound)
        // Cousins share the sibling age-order field.
        if (rel.type != RelationshipType.SIBLING && rel.type != RelationshipType.COUSIN) {
            return FamilyResult.Failure(FamilyError.NotSibling)
        }
        // The subject must be one end of this relationship.
        if (subjectId != rel.sourcePersonId && subjectId != rel.targetPersonId) {
            return FamilyResult.Failure(FamilyError.PersonNotFound)
        }
        // The order is stored from the source person's side, so it is flipped when the subject is the target.
        val stored = order?.let { if (subjectId == rel.sourcePersonId) it else it.inverse() }
        return guardWrite {
            relDao.updateAgeOrder(relationshipId, stored, clock.now())
            FamilyResult.Success(Unit)
        }
    }

    override suspend fun setReminderEnabled(
        personId: String,
        enabled: Boolean,
        type: ImportantDateType,
    ): FamilyResult<Unit> {
        // One timestamp is taken before the transaction, so every row touched in this call gets
        // the same updatedAt.
        val now = clock.now()
        return guardWrite {
            // The outcome is recorded inside the transaction and turned into a result after it
            // ends.
            var error: FamilyError? = null
            db.withTransaction {
                val d = dateDao.getByPersonAndType(personId, type)
                when {
                    // Turning a reminder off for a date that does not exist succeeds, as there is
                    // nothing to turn off; only enabling it fails.
                    d == null -> {
                        if (enabled) error = FamilyError.DateNotFound
                    }
                    else -> {
                        dateDao.updateReminderEnabled(d.id, enabled, now)
                    }
                }
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun setReminderOffsets(
        personId: String,
        offsets: Set<Int>,
        type: ImportantDateType,
    ): FamilyResult<Unit> {
        // An empty set, or any day count outside ALLOWED_OFFSETS, is rejected before the database
        // is read.
        if (offsets.isEmpty() || !ALLOWED_OFFSETS.containsAll(offsets)) {
            return FamilyResult.Failure(FamilyError.InvalidReminderOffsets)
        }
        val now = clock.now()
        return guardWrite {
            var error: FamilyError? = null
            db.withTransaction {
                val d = dateDao.getByPersonAndType(personId, type)
                when {
                    d == null -> error = FamilyError.DateNotFound
                    else -> {
                        dateDao.upsert(
                            listOf(d.copy(
                                reminderOffsets = offsets.sortedDescending()
                                    .joinToString(","),
                                updatedAt = now)),
                        )
                    }
                }
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    /**
     * Replaces only the date fields and updatedAt, so id, type, createdAt and reminderOffsets
     * carry over.
     */
    private fun ImportantDateEntity.withValue(
        v: BirthdayValue, now: Long,
    ): ImportantDateEntity = copy(
        year = v.date.year, month = v.date.month, day = v.date.day,
        calendar = v.calendar, leapMonth = v.leapMonth, updatedAt = now,
    )

    /**
     * When the type has its own birthdayCalendar, it overrides the value's calendar; new rows
     * start with no reminder offsets.
     */
    private fun dateEntity(personId: String, type: ImportantDateType, v: BirthdayValue, now: Long,
    ) = ImportantDateEntity(
        id = ids.newId(), personId = personId, type = type,
        year = v.date.year, month = v.date.month, day = v.date.day,
        calendar = type.birthdayCalendar ?: v.calendar, leapMonth = v.leapMonth,
        reminderOffsets = null, createdAt = now, updatedAt = now,
    )

    override suspend fun setBirthday(
        personId: String,
        calendar: CalendarType,
        value: BirthdayValue?,
    ): FamilyResult<Unit> {
        // The value must carry the same calendar as the slot it is written to.
        if (value != null && value.calendar != calendar) return FamilyResult.Failure(FamilyError.InvalidBirthday)
        if (value != null) {
            // The new value is checked on its own before anything is written.
            val probe = PersonBirthdays().with(calendar, value)
            validateBirthdays(probe)?.let { return FamilyResult.Failure(it) }
        }
        val now = clock.now()
        return guardWrite {
            var error: FamilyError? = null
            db.withTransaction {
                val existing = dateDao.getByPersonAndType(personId, ImportantDateType.BIRTHDAY)
                when {
                    // A null value clears the date by soft delete; null with no existing row
                    // writes nothing and still succeeds.
                    value == null && existing != null -> dateDao.softDeleteById(existing.id, now)
                    value != null && existing == null -> dateDao.upsert(
                        listOf(dateEntity(personId, ImportantDateType.BIRTHDAY, value, now)))
                    value != null && existing != null -> dateDao.upsert(
                        listOf(existing.withValue(value, now)))
                }
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun setDeathAnniversary(
        personId: String,
        value: BirthdayValue?,
    ): FamilyResult<Unit> {
        val now = clock.now()
        return guardWrite {
            var error: FamilyError? = null
            db.withTransaction {
                val existing = dateDao.getByPersonAndType(personId, ImportantDateType.DEATH_ANNIVERSARY)
                when {
                    value == null && existing != null -> dateDao.softDeleteById(existing.id, now)
                    value != null && existing == null -> dateDao.upsert(
                        listOf(dateEntity(personId, ImportantDateType.DEATH_ANNIVERSARY, value, now)))
                    value != null && existing != null -> dateDao.upsert(
                        listOf(existing.withValue(value, now)))
                }
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun setWeddingAnniversary(
        personId: String,
        value: BirthdayValue?,
    ): FamilyResult<Unit> =
        setCoupleAnniversary(personId, ImportantDateType.WEDDING_ANNIVERSARY, value)

    companion object {
        private val ALLOWED_OFFSETS = setOf(0, 1, 3, 7, 15, 30)
    }
}
