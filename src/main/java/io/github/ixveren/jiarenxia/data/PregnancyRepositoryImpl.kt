/*
 * Stores and reads pregnancies in Room, joining each pregnancy row with its baby-link rows to
 * build Pregnancy models. Each write checks its dates with PregnancyMath before opening a
 * transaction, then checks the person and the pregnancy status inside it, so the check and the
 * write see the same state. A pregnancy moves from ACTIVE to ENDED through end, or to BORN through
 * recordBirth; a later recordBirth with append adds more babies to a BORN pregnancy. recordBirth
 * creates or links baby persons through FamilyRepository, stores the baby links and builds or
 * extends a postnatal checklist, all in one transaction that a private exception can roll back.
 */
package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.Pregnancy
import io.github.ixveren.jiarenxia.core.model.PregnancyStatus
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.ChecklistEntity
import io.github.ixveren.jiarenxia.data.db.ChecklistItemEntity
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PregnancyBabyEntity
import io.github.ixveren.jiarenxia.data.db.PregnancyEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.domain.checklist.ChecklistTemplates
import io.github.ixveren.jiarenxia.domain.pregnancy.PregnancyMath
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

@Singleton
class PregnancyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
    private val familyRepository: FamilyRepository,
) : PregnancyRepository {

    /**
     * These getters ask db for the DAO on every access instead of keeping a field.
     */
    private val dao get() = db.pregnancyDao()
    private val babyDao get() = db.pregnancyBabyDao()

    /**
     * Emits again whenever this person's pregnancy rows or any baby-link row changes. Links are
     * grouped by pregnancyId, and a pregnancy with no links gets an empty babyIds list.
     */
    override fun observeForPerson(personId: String): Flow<List<Pregnancy>> =
        combine(dao.observeForPerson(personId), babyDao.observeAll()) { rows, babies ->
            val byPregnancy = babies.groupBy { it.pregnancyId }
            rows.map { it.toModelWithBabies(byPregnancy[it.id].orEmpty()) }
        }

    /**
     * Uses the same join as observeForPerson, but over the active pregnancy rows.
     */
    override fun observeActive(): Flow<List<Pregnancy>> =
        combine(dao.observeActive(), babyDao.observeAll()) { rows, babies ->
            val byPregnancy = babies.groupBy { it.pregnancyId }
            rows.map { it.toModelWithBabies(byPregnancy[it.id].orEmpty()) }
        }

    /**
     * Returns every person linked as a baby to any pregnancy; an id linked more than once appears
     * once in the set.
     */
    override fun observeLinkedBabyIds(): Flow<Set<String>> =
        babyDao.observeAll().map { rows -> rows.map { it.babyPersonId }.toSet() }

    /**
     * Reads once without observing; returns null when the row is missing, and baby ids come in the
     * order the DAO returns them.
     */
    override suspend fun get(id: String): Pregnancy? {
        val e = dao.get(id) ?: return null
        val babyIds = babyDao.getForPregnancy(id).map { it.babyPersonId }
        return e.toModel(babyIds)
    }

    /**
     * Due is checked first and lmp only when given; both failures map to PregnancyInvalidDate and
     * return before any transaction opens. One clock reading is taken, so createdAt equals
     * updatedAt on the new row.
     */
    override suspend fun create(
        personId: String,
        due: LocalDate,
        lmp: LocalDate?,
        today: LocalDate,
    ): FamilyResult<String> {
        if (!PregnancyMath.isDueInValidRange(due, today)) {
            return FamilyResult.Failure(FamilyError.PregnancyInvalidDate)
        }
        if (lmp != null && !PregnancyMath.isLmpInValidRange(lmp, today)) {
            return FamilyResult.Failure(FamilyError.PregnancyInvalidDate)
        }
        val now = clock.now()
        return db.withTransaction {
            val person = db.personDao().getById(personId)
                ?: return@withTransaction FamilyResult.Failure(FamilyError.PersonNotFound)
            // Only a living female person can have a pregnancy recorded.
            if (person.livingStatus != LivingStatus.ALIVE || person.gender != Gender.FEMALE) {
                return@withTransaction FamilyResult.Failure(FamilyError.PregnancyPersonIneligible)
            }
            // Scans all pregnancy rows so each person has at most one ACTIVE pregnancy; because
            // this runs inside the transaction, the check and the insert see the same rows.
            val active = dao.getAll().any { it.personId == personId && it.status == PregnancyStatus.ACTIVE.name }
            if (active) {
                return@withTransaction FamilyResult.Failure(FamilyError.PregnancyAlreadyActive)
            }
            val id = ids.newId()
            dao.upsert(
                PregnancyEntity(
                    id = id,
                    personId = personId,
                    dueEpochDay = due.toEpochDay(),
                    lmpEpochDay = lmp?.toEpochDay(),
                    status = PregnancyStatus.ACTIVE.name,
                    endedEpochDay = null,
                    createdAt = now,
                    updatedAt = now,
                ),
            )
            FamilyResult.Success(id)
        }
    }

    /**
     * Only an ACTIVE pregnancy can change its dates; a non-active one is reported as
     * PregnancyNotFound, the same as a missing row. copy keeps status, endedEpochDay and
     * createdAt.
     */
    override suspend fun updateDates(
        id: String,
        due: LocalDate,
        lmp: LocalDate?,
        today: LocalDate,
    ): FamilyResult<Unit> {
        if (!PregnancyMath.isDueInValidRange(due, today)) {
            return FamilyResult.Failure(FamilyError.PregnancyInvalidDate)
        }
        if (lmp != null && !PregnancyMath.isLmpInValidRange(lmp, today)) {
            return FamilyResult.Failure(FamilyError.PregnancyInvalidDate)
        }
        return db.withTransaction {
            val e = dao.get(id) ?: return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
            if (e.status != PregnancyStatus.ACTIVE.name) {
                return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
            }
            dao.upsert(
                e.copy(
                    dueEpochDay = due.toEpochDay(),
                    lmpEpochDay = lmp?.toEpochDay(),
                    updatedAt = clock.now(),
                ),
            )
            FamilyResult.Success(Unit)
        }
    }

    /**
     * Called only inside the caller's transaction (end and the first recordBirth), so the archive
     * rolls back together with the status change.
     */
    private suspend fun archiveUnfinishedTasks(pregnancyId: String, now: Long) {
        db.familyTaskDao().archiveUnfinishedForPregnancy(pregnancyId, now)
    }

    /**
     * Sets ENDED with today as the end day; the row's updatedAt and the archive use the same now.
     */
    override suspend fun end(id: String, today: LocalDate): FamilyResult<Unit> {
        val now = clock.now()
        return db.withTransaction {
            val e = dao.get(id) ?: return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
            if (e.status != PregnancyStatus.ACTIVE.name) {
                return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
            }
            dao.upsert(
                e.copy(
                    status = PregnancyStatus.ENDED.name,
                    endedEpochDay = today.toEpochDay(),
                    updatedAt = now,
                ),
            )
            archiveUnfinishedTasks(id, now)
            FamilyResult.Success(Unit)
        }
    }

    /**
     * Deletes in any status; tasks and birth-bag checklists tied to the pregnancy are removed
     * before the pregnancy row, all in one transaction.
     */
    override suspend fun delete(id: String): FamilyResult<Unit> = db.withTransaction {
        if (dao.get(id) == null) return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
        db.familyTaskDao().deleteForPregnancy(id)
        db.checklistDao().deleteBirthBagsForPregnancy(id)
        dao.delete(id)
        FamilyResult.Success(Unit)
    }

    override suspend fun recordBirth(
        pregnancyId: String,
        babies: List<BirthBaby>,
        otherParentId: String?,
        append: Boolean,
        today: LocalDate,
    ): FamilyResult<BirthResult> {
        // Checks that need no database run before the transaction: one to three babies.
        if (babies.isEmpty()) return FamilyResult.Failure(FamilyError.BirthNoBabies)
        if (babies.size > 3) return FamilyResult.Failure(FamilyError.BirthTooManyBabies)
        // A birth minute, when given, counts minutes into the day, so 0 to 1439 (23*60+59) is
        // allowed; 1440 fails.
        if (babies.any { (if (it is BirthBaby.New) it.birthMinute else (it as BirthBaby.Existing).birthMinute)?.let { m -> m !in 0..1439 } == true }) {
            return FamilyResult.Failure(FamilyError.PregnancyInvalidDate)
        }
        val now = clock.now()
        // Every failure inside the block is thrown as TxAbort, so withTransaction rolls back
        // everything written so far, such as persons already created for earlier babies. The catch
        // below turns it into a Failure.
        return try {
            db.withTransaction {
                val preg = dao.get(pregnancyId) ?: throw TxAbort(FamilyError.PregnancyNotFound)
                // Without append this is the first record of the birth and needs an ACTIVE
                // pregnancy; with append it adds babies to one already BORN. A mismatch is
                // reported as PregnancyNotFound.
                val expect = if (append) PregnancyStatus.BORN else PregnancyStatus.ACTIVE
                if (preg.status != expect.name) throw TxAbort(FamilyError.PregnancyNotFound)
                if (otherParentId != null) {
                    // The other parent must appear in one of the mother's spouse records, in
                    // either direction, and must exist as a person.
                    val isSpouse = db.relationshipDao().getSpouseRecords(preg.personId).any {
                        (it.sourcePersonId == preg.personId && it.targetPersonId == otherParentId) ||
                            (it.targetPersonId == preg.personId && it.sourcePersonId == otherParentId)
                    }
                    if (!isSpouse || db.personDao().getById(otherParentId) == null) {
                        throw TxAbort(FamilyError.BirthOtherParentInvalid)
                    }
                }
                // Each given birth date must lie between 365 days before today and today, both
                // inclusive: a date 366 days back fails. A null date, which only Existing can
                // have, skips the check.
                val minDate = today.minusDays(365)
                babies.forEach { baby ->
                    val d = when (baby) {
                        is BirthBaby.New -> baby.birthDate
                        is BirthBaby.Existing -> baby.birthDate
                    }
                    if (d != null && (d.isBefore(minDate) || d.isAfter(today))) {
                        throw TxAbort(FamilyError.PregnancyInvalidDate)
                    }
                }

                val resolved = mutableListOf<ResolvedBaby>()
                // Catches the same existing person listed twice in one call.
                val seenExisting = mutableSetOf<String>()

                for (baby in babies) {
                    when (baby) {
                        is BirthBaby.New -> {
                            // A new baby gets a trimmed name and a solar birthday built from its
                            // birth date.
                            val draft = PersonDraft(
                                name = baby.name.trim(),
                                gender = baby.gender,
                                birthdays = PersonBirthdays(
                                    solar = BirthdayValue(
                                        PartialDate(baby.birthDate.year, baby.birthDate.monthValue, baby.birthDate.dayOfMonth),
                                    ),
                                ),
                            )
                            // "__new_person__" is the target id these specs use for the person
                            // that createRelative creates. The mother is always a parent, and the
                            // other parent is added when given.
                            val specs = mutableListOf(
                                RelationshipSpec(preg.personId, "__new_person__", RelationshipType.PARENT, null),
                            )
                            otherParentId?.let { specs += RelationshipSpec(it, "__new_person__", RelationshipType.PARENT, null) }
                            val r = familyRepository.createRelative(draft, specs)
                            if (r is FamilyResult.Failure) throw TxAbort(r.error)
                            // resolved keeps the order of the input list, which the checklist
                            // items and the returned ids follow.
                            resolved += ResolvedBaby((r as FamilyResult.Success).value, baby.birthMinute, baby.birthDate)
                        }
                        is BirthBaby.Existing -> {
                            // An existing baby must exist and must not be the self person or the
                            // mother. It must also not be repeated in this call or already be
                            // linked to any pregnancy.
                            val p = db.personDao().getById(baby.personId) ?: throw TxAbort(FamilyError.PersonNotFound)
                            if (p.isSelf || baby.personId == preg.personId || !seenExisting.add(baby.personId)) {
                                throw TxAbort(FamilyError.BirthBabyIneligible)
                            }
                            if (db.pregnancyBabyDao().getForBaby(baby.personId).isNotEmpty()) {
                                throw TxAbort(FamilyError.BirthBabyIneligible)
                            }

                            // 为宝宝补齐缺失的父母关系
                            val existingParents = db.relationshipDao().getParentRecords(baby.personId).map { it.sourcePersonId }.toSet()
                            // Only parent links the baby does not have yet are added, so an
                            // existing link is not written twice.
                            val parentSpecs = mutableListOf<RelationshipSpec>()
                            if (preg.personId !in existingParents) {
                                parentSpecs += RelationshipSpec(sourcePersonId = preg.personId, targetPersonId = baby.personId, type = RelationshipType.PARENT, relativeAgeOrder = null)
                            }
                            otherParentId?.let { opid ->
                                if (opid !in existingParents) {
                                    parentSpecs += RelationshipSpec(sourcePersonId = opid, targetPersonId = baby.personId, type = RelationshipType.PARENT, relativeAgeOrder = null)
                                }
                            }
                            if (parentSpecs.isNotEmpty()) {
                                val r = familyRepository.addRelationships(parentSpecs)
                                if (r is FamilyResult.Failure) throw TxAbort(r.error)
                            }

                            // 查询已有的阳历生日
                            val solar = db.importantDateDao().getByPersonAndType(baby.personId, ImportantDateType.BIRTHDAY_SOLAR.name)
                            // 如果选择了已有宝宝且生日日期为空，则补录生日
                            val resolvedBirthDate = if (solar == null && baby.birthDate != null) {
                                // 补录生日日期
                                val dateId = ids.newId()
                                // A birthday is added only when the baby has no solar birthday and
                                // a date was given. It gets an enabled reminder preference with
                                // the default offsets, each offset under a fresh id.
                                db.importantDateDao().insert(
                                    ImportantDateEntity(
                                        id = dateId,
                                        personId = baby.personId,
                                        type = ImportantDateType.BIRTHDAY_SOLAR,
                                        year = baby.birthDate.year,
                                        month = baby.birthDate.monthValue,
                                        day = baby.birthDate.dayOfMonth,
                                        calendarType = CalendarType.SOLAR,
                                        isLeapMonth = false,
                                        note = null,
                                        createdAt = now,
                                        updatedAt = now,
                                    ),
                                )
                                // 同时创建提醒偏好
                                val prefId = ids.newId()
                                db.reminderPreferenceDao().insert(
                                    ReminderPreferenceEntity(prefId, dateId, true, now, now),
                                )
                                db.reminderOffsetDao().insertAll(
                                    ReminderPreference.DEFAULT_OFFSETS.map { ReminderOffsetEntity(ids.newId(), prefId, it) },
                                )
                                baby.birthDate
                            } else {
                                // Otherwise a stored solar birthday wins over any date passed in;
                                // one stored without a year gives null.
                                solar?.let { d -> d.year?.let { y -> LocalDate.of(y, d.month, d.day) } }
                            }
                            resolved += ResolvedBaby(baby.personId, baby.birthMinute, resolvedBirthDate)
                        }
                    }
                }

                // Each link row stores the baby's birth minute with the pregnancy and person ids.
                babyDao.insertAll(resolved.map { PregnancyBabyEntity(pregnancyId, it.personId, it.birthMinute) })

                // Only the first record sets BORN and archives tasks. The end day is the earliest
                // known baby birth date, or today if no baby has one: babies on epoch days D and
                // D+1 give D. An append leaves both unchanged.
                if (!append) {
                    val ended = resolved.mapNotNull { it.birthDate }.minByOrNull { it.toEpochDay() } ?: today
                    dao.upsert(
                        preg.copy(status = PregnancyStatus.BORN.name, endedEpochDay = ended.toEpochDay(), updatedAt = now),
                    )
                    archiveUnfinishedTasks(pregnancyId, now)
                }

                // 出生后清单
                val cl = db.checklistDao().getForPregnancy(pregnancyId, "POSTNATAL")
                val sortBase = cl?.let {
                    (db.checklistItemDao().getForChecklist(it.id).maxOfOrNull { it.sortOrder } ?: -1) + 1
                } ?: 0
                // A new checklist belongs to the mother and is linked to this pregnancy.
                val clId = cl?.id ?: run {
                    val newId = ids.newId()
                    db.checklistDao().upsert(
                        ChecklistEntity(newId, "POSTNATAL", "出生后要办的事", preg.personId, pregnancyId, now, now),
                    )
                    newId
                }
                var so = sortBase
                val items = mutableListOf<ChecklistItemEntity>()
                // Each baby gets one item per template entry, with sortOrder rising one by one
                // across babies and then the mother's items. Two babies with a three-entry
                // template starting at 0 take orders 0 to 5.
                resolved.forEach { rb ->
                    ChecklistTemplates.POSTNATAL_BABY_ITEMS.forEach { t ->
                        items += ChecklistItemEntity(
                            id = ids.newId(),
                            checklistId = clId,
                            groupName = t.groupName,
                            title = t.title,
                            note = t.note,
                            checked = false,
                            sortOrder = so++,
                            personId = rb.personId,
                            createdAt = now,
                            updatedAt = now,
                        )
                    }
                }
                // Mother's items are added only when the checklist is first created, so later
                // appends do not repeat them. These items carry the pregnant person's id in
                // personId.
                if (cl == null) {
                    ChecklistTemplates.POSTNATAL_MOM_ITEMS.forEach { t ->
                        items += ChecklistItemEntity(
                            id = ids.newId(),
                            checklistId = clId,
                            groupName = t.groupName,
                            title = t.title,
                            note = t.note,
                            checked = false,
                            sortOrder = so++,
                            personId = preg.personId,
                            createdAt = now,
                            updatedAt = now,
                        )
                    }
                }
                // Skips the insert when no items were built.
                if (items.isNotEmpty()) db.checklistItemDao().insertAll(items)

                // Returns the checklist id and the baby person ids in input order.
                FamilyResult.Success(BirthResult(clId, resolved.map { it.personId }))
            }
        } catch (e: TxAbort) {
            FamilyResult.Failure(e.error)
        }
    }

    private fun PregnancyEntity.toModelWithBabies(babies: List<PregnancyBabyEntity>): Pregnancy =
        toModel(babies.map { it.babyPersonId })

    /**
     * Epoch-day columns become LocalDate values. valueOf throws IllegalArgumentException if the
     * stored status names no PregnancyStatus.
     */
    private fun PregnancyEntity.toModel(babyIds: List<String>): Pregnancy = Pregnancy(
        id = id,
        personId = personId,
        dueDate = LocalDate.ofEpochDay(dueEpochDay),
        lmpDate = lmpEpochDay?.let { LocalDate.ofEpochDay(it) },
        status = PregnancyStatus.valueOf(status),
        endedOn = endedEpochDay?.let { LocalDate.ofEpochDay(it) },
        babyIds = babyIds,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

    /**
     * birthDate is null for an existing baby when no date is stored or given, or when the stored
     * one has no year.
     */
    private data class ResolvedBaby(val personId: String, val birthMinute: Int?, val birthDate: LocalDate?)

    /**
     * Carries the FamilyError out of the transaction block so the rollback happens before
     * recordBirth turns it into a Failure.
     */
    private class TxAbort(val error: FamilyError) : Exception()
}
