/*
 * Stores and reads medications and their daily reminder times through Room, and turns database
 * rows into domain models. Reads join each medication row with the time rows that share its id, in
 * either live flows or one-shot calls. `save` checks and normalises a draft before opening a
 * transaction, then confirms the person is alive and replaces the medication row and its times
 * together. Stop and unstop changes, deletion and per-person reminder preferences each run in
 * their own transaction.
 */
package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction

import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.core.model.MedicationPersonPrefs
import io.github.ixveren.jiarenxia.data.FamilyResult.Failure
import io.github.ixveren.jiarenxia.data.FamilyResult.Success
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.MedicationEntity
import io.github.ixveren.jiarenxia.data.db.MedicationPersonPrefsEntity
import io.github.ixveren.jiarenxia.data.db.MedicationTimeEntity

import java.time.LocalDate

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

@Singleton
class MedicationRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : MedicationRepository {

    /**
     * Getters ask the database for the DAO on each access instead of holding a reference.
     */
    private val medDao get() = db.medicationDao()
    private val timeDao get() = db.medicationTimeDao()
    private val prefsDao get() = db.medicationPersonPrefsDao()

    /**
     * `combine` emits again whenever either the medication list or any time row changes, so
     * editing one medication's times re-maps the whole list; a medication with no time rows gets
     * an empty list.
     */
    override fun observeForPerson(personId: String): Flow<List<Medication>> =
        combine(medDao.observeForPerson(personId), timeDao.observeAll()) { meds, times ->
            val byMed = times.groupBy { it.medicationId }
            meds.map { it.toModel(byMed[it.id].orEmpty()) }
        }

    override fun observeAll(): Flow<List<Medication>> =
        combine(medDao.observeAll(), timeDao.observeAll()) { meds, times ->
            val byMed = times.groupBy { it.medicationId }
            meds.map { it.toModel(byMed[it.id].orEmpty()) }
        }

    /**
     * The two reads are separate and not wrapped in a transaction.
     */
    override suspend fun getAll(): List<Medication> {
        val byMed = timeDao.getAll().groupBy { it.medicationId }
        return medDao.getAll().map { it.toModel(byMed[it.id].orEmpty()) }
    }

    override suspend fun get(id: String): Medication? =
        medDao.get(id)?.let { it.toModel(timeDao.getForMedication(id)) }

    /**
     * Fields are trimmed and blank optional text becomes null before the length checks. Length
     * counts characters after trimming, so a name of 30 characters passes and 31 fails with
     * `InvalidMedName`.
     */
    override suspend fun save(draft: MedicationDraft): FamilyResult<String> {
        val name = draft.name.trim()
        if (name.isEmpty() || name.length > 30) return Failure(FamilyError.InvalidMedName)
        val dose = draft.dose?.trim()?.takeIf { it.isNotEmpty() }
        if (dose != null && dose.length > 20) return Failure(FamilyError.InvalidMedDose)
        val spec = draft.spec?.trim()?.takeIf { it.isNotEmpty() }
        if (spec != null && spec.length > 20) return Failure(FamilyError.InvalidMedSpec)
        val purpose = draft.purpose?.trim()?.takeIf { it.isNotEmpty() }
        if (purpose != null && purpose.length > 30) return Failure(FamilyError.InvalidMedPurpose)
        val note = draft.note?.trim()?.takeIf { it.isNotEmpty() }
        if (note != null && note.length > 200) return Failure(FamilyError.InvalidMedNote)
        // Course days are kept only for short courses and refill dates only for long-term use. A
        // long-term draft with courseDays = 400 has it dropped to null and is not rejected.
        val courseDays = draft.courseDays?.takeIf { draft.usage == MedUsage.SHORT_COURSE }
        if (courseDays != null && courseDays !in 1..365) return Failure(FamilyError.InvalidMedCourseDays)
        val refill = draft.refillEpochDay?.takeIf { draft.usage == MedUsage.LONG_TERM }
        // 按需用药无固定时刻：忽略传入的 times，安全清空提醒时间。
        val times = if (draft.usage == MedUsage.AS_NEEDED) emptyList()
        else draft.times.distinct().sorted()
        // Times are minutes of the day, deduplicated and sorted before the checks, so [480, 480,
        // 1200] becomes [480, 1200] and passes. Five distinct times, or a value such as 1440,
        // fails.
        if (times.size > 4 || times.any { it !in 0..1439 }) return Failure(FamilyError.InvalidMedTimes)
        // `LocalDate.ofEpochDay` throws for days outside the supported date range, and
        // `runCatching` turns that into a validation failure.
        if (runCatching { LocalDate.ofEpochDay(draft.startEpochDay) }.isFailure) return Failure(FamilyError.InvalidMedStartDate)
        if (refill != null && runCatching { LocalDate.ofEpochDay(refill) }.isFailure) return Failure(FamilyError.InvalidMedRefillDate)

        // 先检查人员存在且在世（已故者不可定义新药）；再查目标药。
        return db.withTransaction {
            // The person lookup and the medication writes share one transaction, so the alive
            // check and the write see the same data.
            val person = db.personDao().getById(draft.personId) ?: return@withTransaction Failure(FamilyError.PersonNotFound)
            if (person.livingStatus != LivingStatus.ALIVE) return@withTransaction Failure(FamilyError.MedPersonDeceased)
            val now = clock.now()
            // A draft without an id creates a new medication; a draft with an id must match an
            // existing row.
            val id = draft.id ?: ids.newId()
            val existing = draft.id?.let { medDao.get(it) }
            if (draft.id != null && existing == null) return@withTransaction Failure(FamilyError.MedicationNotFound)
            // An existing medication cannot be saved under a different person.
            if (existing != null && existing.personId != draft.personId) return@withTransaction Failure(FamilyError.PersonNotFound)
            // Stop date and creation time come from the existing row, so editing keeps them; only
            // `updatedAt` takes the new time.
            medDao.upsert(
                MedicationEntity(
                    id = id,
                    personId = draft.personId,
                    name = name,
                    dose = dose,
                    spec = spec,
                    meal = draft.meal?.name,
                    usage = draft.usage.name,
                    courseDays = courseDays,
                    startEpochDay = draft.startEpochDay,
                    purpose = purpose,
                    note = note,
                    refillEpochDay = refill,
                    stoppedEpochDay = existing?.stoppedEpochDay,
                    createdAt = existing?.createdAt ?: now,
                    updatedAt = now,
                ),
            )
            // Times are replaced as a whole, deleting the old rows and inserting the new list, so
            // removed times do not linger.
            timeDao.deleteForMedication(id)
            timeDao.insertAll(times.map { MedicationTimeEntity(medicationId = id, minuteOfDay = it) })
            Success(id)
        }
    }

    override suspend fun markStopped(id: String, today: LocalDate): FamilyResult<Unit> =
        db.withTransaction {
            // The row is read first only to report `MedicationNotFound`; the update follows in the
            // same transaction.
            medDao.get(id) ?: return@withTransaction Failure(FamilyError.MedicationNotFound)
            medDao.markStopped(id, today.toEpochDay(), clock.now()); Success(Unit)
        }

    override suspend fun clearStopped(id: String): FamilyResult<Unit> =
        db.withTransaction {
            medDao.get(id) ?: return@withTransaction Failure(FamilyError.MedicationNotFound)
            medDao.clearStopped(id, clock.now()); Success(Unit)
        }

    /**
     * No existence check is made; the result is `Success` whether or not a row was removed.
     */
    override suspend fun delete(id: String): FamilyResult<Unit> =
        db.withTransaction {
            medDao.delete(id); Success(Unit)
        }

    override fun observePrefs(): Flow<List<MedicationPersonPrefs>> =
        prefsDao.observeAll().map { list -> list.map { it.toModel() } }

    /**
     * When the person has no preference row yet, `onTimeEnabled` is written as null.
     */
    override suspend fun setCourseRefillEnabled(personId: String, enabled: Boolean): FamilyResult<Unit> =
        db.withTransaction {
            val old = prefsDao.get(personId)
            prefsDao.upsert(
                MedicationPersonPrefsEntity(
                    personId = personId,
                    courseRefillEnabled = enabled,
                    onTimeEnabled = old?.onTimeEnabled,
                ),
            )
            Success(Unit)
        }

    /**
     * When no row exists, `courseRefillEnabled` defaults to true.
     */
    override suspend fun setOnTimeEnabled(personId: String, enabled: Boolean): FamilyResult<Unit> =
        db.withTransaction {
            val old = prefsDao.get(personId)
            prefsDao.upsert(
                MedicationPersonPrefsEntity(
                    personId = personId,
                    courseRefillEnabled = old?.courseRefillEnabled ?: true,
                    onTimeEnabled = enabled,
                ),
            )
            Success(Unit)
        }

    /**
     * Unknown stored strings do not throw: an unrecognised meal becomes null and an unrecognised
     * usage becomes `AS_NEEDED`. Times are sorted into minute order whatever order the DAO returns
     * them in.
     */
    private fun MedicationEntity.toModel(times: List<MedicationTimeEntity>) =
        Medication(
            id = id,
            personId = personId,
            name = name,
            dose = dose,
            spec = spec,
            meal = meal?.let { runCatching { MedMeal.valueOf(it) }.getOrNull() },
            usage = runCatching { MedUsage.valueOf(usage) }.getOrDefault(MedUsage.AS_NEEDED),
            courseDays = courseDays,
            startEpochDay = startEpochDay,
            purpose = purpose,
            note = note,
            refillEpochDay = refillEpochDay,
            stoppedEpochDay = stoppedEpochDay,
            times = times.map { it.minuteOfDay }.sorted(),
            createdAt = createdAt,
            updatedAt = updatedAt,
        )

    /**
     * Copies the three preference fields into the domain model unchanged.
     */
    private fun MedicationPersonPrefsEntity.toModel() =
        MedicationPersonPrefs(
            personId = personId,
            courseRefillEnabled = courseRefillEnabled,
            onTimeEnabled = onTimeEnabled,
        )
}
