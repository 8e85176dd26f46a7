/*
 * Stores and reads a family tree in a Room database: people, phone numbers, relationships,
 * important dates, reminder preferences with their day offsets, custom titles, and avatar files.
 * Read methods come in pairs. An observe version combines DAO flows, and a one-shot suspend
 * version loads the same tables once, and both feed one private mapper. Write methods first
 * validate their input outside any transaction and read clock.now() once. They then run their
 * database work inside db.withTransaction, wrapped in guardWrite, which turns TxAbort, constraint
 * violations and other exceptions into FamilyResult.Failure. Business errors found inside a
 * transaction are stored in a local variable or Ref.ObjectRef and read after the transaction
 * returns.
 */
package io.github.ixveren.jiarenxia.data

import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.GenerationRules
import io.github.ixveren.jiarenxia.core.model.ImportantDate
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.CustomTitleDao
import io.github.ixveren.jiarenxia.data.db.CustomTitleEntity
import io.github.ixveren.jiarenxia.data.db.ImportantDateDao
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonDao
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.PhoneNumberDao
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipDao
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetDao
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceDao
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.data.db.clearTables
import io.github.ixveren.jiarenxia.data.db.toBirthdayValue
import io.github.ixveren.jiarenxia.data.db.toModel
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.map

/**
 * The class is a singleton. ids and clock are internal so that helper objects handed this
 * repository, such as CoupleAnniversaryUpdate and CustomTitleUpdate, can create ids and timestamps
 * the same way the repository does.
 */
@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val avatarStorage: AvatarStorage,
    internal val ids: IdGenerator,
    internal val clock: TimeSource,
    private val lunar: LunarCalendar,
) : FamilyRepository {

    /**
     * ALLOWED_OFFSETS is the whitelist setReminderOffsets checks against. Any offset outside it,
     * such as 2, rejects the whole request.
     */
    companion object {
        // Reminder offsets (in days before the date) that may be configured
        val ALLOWED_OFFSETS: Set<Int> = setOf(0, 1, 3, 7, 15, 30)

        /**
         * Per-type default offsets. They are used when dateEntries finds no stored offsets for a
         * date, and for the preference row written with each new birthday.
         */
        fun defaultOffsets(type: ImportantDateType): Set<Int> = ReminderPreference.defaultOffsetsFor(type)
    }

    /**
     * Each DAO is a computed getter, so every access calls the matching db method again rather
     * than holding a cached instance.
     */
    internal val personDao: PersonDao get() = db.personDao()
    private val phoneDao: PhoneNumberDao get() = db.phoneNumberDao()
    internal val relDao: RelationshipDao get() = db.relationshipDao()
    internal val dateDao: ImportantDateDao get() = db.importantDateDao()
    internal val prefDao: ReminderPreferenceDao get() = db.reminderPreferenceDao()
    internal val offsetDao: ReminderOffsetDao get() = db.reminderOffsetDao()
    internal val customTitleDao: CustomTitleDao get() = db.customTitleDao()

    /**
     * A missing self row is passed through as null rather than treated as an error.
     */
    override fun observeSelf(): Flow<Person?> = personDao.observeSelf().map { it?.toModel() }

    /**
     * The graph is rebuilt whenever any of the three source flows emits. Birthday rows are grouped
     * once per person and reused for both birthday maps.
     */
    override fun observeFamilyGraph(): Flow<FamilyGraph> = combine(
        personDao.observeAll(),
        relDao.observeAll(),
        dateDao.observeBirthdays(),
    ) { persons, rels, dates ->
        val byPerson = dates.groupBy { it.personId }
        // A person whose rows resolve to no Gregorian date is left out of birthdays but still
        // appears in birthdayValues. birthdayValues is sorted by calendarType, which orders by
        // enum declaration, so each person's list has a stable order.
        FamilyGraph(
            persons = persons.map { it.toModel() },
            relationships = rels.map { it.toModel() },
            // Persons whose birthday resolves to a Gregorian date
            birthdays = byPerson.mapNotNull { (personId, rows) ->
                BirthdayMath.resolveBirthDate(rows.map { it.toBirthdayValue() }, lunar).date?.let { date ->
                    personId to PartialDate(date.year, date.monthValue, date.dayOfMonth)
                }
            }.toMap(),
            birthdayValues = byPerson.mapValues { (_, rows) ->
                rows.sortedBy { it.calendarType }.map { it.toBirthdayValue() }
            },
        )
    }

    /**
     * Six sources are collected into an array typed Flow<Any?>. Their position in the array is the
     * slot PersonDetailCombineFlow sees each one in, so adding or reordering sources changes those
     * slots.
     */
    override fun observePersonDetail(personId: String): Flow<PersonDetail?> {
        val flows = arrayOf<Flow<Any?>>(
            personDao.observeById(personId),
            phoneDao.observeForPerson(personId),
            dateDao.observeBirthdays(personId),
            prefDao.observeBirthdayPreferences(personId),
            relDao.observeForPerson(personId),
            offsetDao.observeBirthdayForPerson(personId),
        )
        return PersonDetailCombineFlow(flows)
    }

    /**
     * Every phone row is handed to DefaultNumbersFlow, which produces the map of strings.
     */
    override fun observeDefaultNumbers(): Flow<Map<String, String>> = DefaultNumbersFlow(phoneDao.observeAll())

    /**
     * Re-runs birthdayEntries on every emission of the four flows. getBirthdayEntries below reads
     * the same four tables once, so both return the same shape.
     */
    override fun observeBirthdayEntries(): Flow<List<BirthdayEntry>> {
        return combine(
            personDao.observeAll(),
            dateDao.observeBirthdays(),
            prefDao.observeAll(),
            offsetDao.observeAll(),
        ) { persons, dates, prefs, offsets ->
            birthdayEntries(persons, dates, prefs, offsets)
        }
    }

    /**
     * A one-shot snapshot with no transaction around the four reads.
     */
    override suspend fun getBirthdayEntries(): List<BirthdayEntry> {
        return birthdayEntries(
            persons = personDao.getAll(),
            dates = dateDao.getBirthdays(),
            prefs = prefDao.getAll(),
            offsets = offsetDao.getAll(),
        )
    }


    /** 事务内中止写入，并携带要返回的错误 */
    internal class TxAbort(val error: FamilyError) : Exception()

    /**
     * Joins birthday date rows to their person, preference and offsets. A row is dropped when its
     * person is missing or not ALIVE. A missing preference yields reminderEnabled=false.
     */
    private fun birthdayEntries(
        persons: List<PersonEntity>,
        dates: List<ImportantDateEntity>,
        prefs: List<ReminderPreferenceEntity>,
        offsets: List<ReminderOffsetEntity>,
    ): List<BirthdayEntry> {
        /**
         * associateBy keeps the last element per key. If two preference rows named the same date,
         * only the later one in the list would be used.
         */
        val pMap = persons.associateBy { it.id }
        val prefMap = prefs.associateBy { it.importantDateId }
        val offsetsByPref = offsets.groupBy { it.reminderPreferenceId }

        return dates.mapNotNull { date ->
            val person = pMap[date.personId] ?: return@mapNotNull null
            // Deceased or otherwise non-ALIVE people get no birthday entry, even though their date
            // rows remain stored.
            if (person.livingStatus != LivingStatus.ALIVE) return@mapNotNull null
            val pref = prefMap[date.id]
            // groupBy never creates empty lists, so the fallback covers two cases, no preference
            // and a preference with no offset rows. Both give DEFAULT_OFFSETS, never an empty set.
            val reminderOffsets = pref
                ?.let { p -> offsetsByPref[p.id]?.map { it.daysBefore }?.toSet() }
                ?: ReminderPreference.DEFAULT_OFFSETS
            BirthdayEntry(
                person = person.toModel(),
                birthday = date.toBirthdayValue(),
                reminderEnabled = pref?.enabled ?: false,
                reminderOffsets = reminderOffsets,
                dateId = date.id,
            )
        }
    }

    /**
     * Draft validation fails fast before any id or transaction is used. The id is generated
     * outside the transaction, so the value returned in Success is the id that was written.
     */
    override suspend fun createSelf(draft: PersonDraft): FamilyResult<String> {
        validateDraft(draft)?.let { return FamilyResult.Failure(it) }
        val newId = ids.newId()
        val now = clock.now()
        // The lambda assigns this variable inside the transaction, and it is read only after
        // withTransaction has returned.
        var error: FamilyError? = null
        // phoneWrite=true makes a constraint violation report DuplicatePhone rather than
        // SaveFailed.
        return guardWrite(true) {
            db.withTransaction {
                // Checking for an existing self inside the same transaction as the insert keeps
                // the check and the write atomic. When a self exists nothing is written, and the
                // transaction simply commits empty.
                if (personDao.getSelf() != null) {
                    error = FamilyError.SelfAlreadyExists
                } else {
                    insertPerson(newId, draft, isSelf = true, now = now)
                    insertPhones(newId, draft.phones, now)
                    // Birthdays are inserted one at a time. The first gets an enabled reminder
                    // because the count is 1 after its insert. A second, such as a lunar birthday
                    // after a solar one, sees a count of 2 and is stored disabled.
                    draft.birthdays.list.forEach { createBirthdayWithPreference(newId, it, now) }
                }
            }
            val e = error
            if (e != null) FamilyResult.Failure(e) else FamilyResult.Success(newId)
        }
    }

    /**
     * The new person is not created yet, so the role is turned into an edge with the
     * "__new_person__" sentinel as source and the anchor as target. bindNew replaces the sentinel
     * with the real id.
     */
    override suspend fun createRelative(
        draft: PersonDraft, anchorId: String, role: RelationRole,
    ): FamilyResult<String> =
        createRelative(draft, listOf(role.toRelationshipSpec("__new_person__", anchorId)), null)

    /**
     * Validation happens up front. createRelativeChecked runs in one transaction, so any exception
     * it throws rolls back the person, phones, dates and edges together, and guardWrite turns it
     * into a Failure.
     */
    override suspend fun createRelative(
        draft: PersonDraft, specs: List<RelationshipSpec>, customTitle: String?,
    ): FamilyResult<String> {
        validateDraft(draft)?.let { return FamilyResult.Failure(it) }
        // Generated before the transaction so the same id can be bound into the specs and returned
        // on Success.
        val newId = ids.newId()
        val now = clock.now()
        return guardWrite(true) {
            db.withTransaction {
                createRelativeChecked(newId, draft, now, specs, customTitle)
            }
            FamilyResult.Success(newId)
        }
    }

    /** 规格中占位 id（sentinel）换成实际新成员 id */
    internal fun RelationshipSpec.bindNew(newId: String): RelationshipSpec = copy(
        sourcePersonId = if (sourcePersonId == "__new_person__") newId else sourcePersonId,
        targetPersonId = if (targetPersonId == "__new_person__") newId else targetPersonId,
    )

    /** 写入「本人 → 目标成员」的自定义称呼；称呼为空则不写入 */
    internal suspend fun upsertObserverTitle(targetId: String?, title: String?, now: Long) {
        // A missing target or a blank title is a silent no-op. The remaining checks throw TxAbort,
        // which rolls back the enclosing transaction.
        if (targetId == null) return
        // Trimming comes first, so "  Mom  " is stored as "Mom" and a title of only spaces counts
        // as empty.
        val t = title?.trim().orEmpty()
        if (t.isEmpty()) return
        // The limit applies after trimming, so 12 characters are accepted and 13 abort with
        // InvalidCustomTitle.
        if (t.length > 12) throw TxAbort(FamilyError.InvalidCustomTitle)
        // The observer is always the self row. Without a self, titles can't be stored.
        val observer = personDao.getSelf() ?: throw TxAbort(FamilyError.PersonNotFound)
        val target = personDao.getById(targetId) ?: throw TxAbort(FamilyError.PersonNotFound)
        // A person can't be given a custom title for themself.
        if (target.isSelf) throw TxAbort(FamilyError.CustomTitleOnSelf)
        // Reusing the existing row's id and createdAt makes the upsert replace the pair's single
        // row, and only updatedAt moves forward.
        val existing = customTitleDao.getForPair(observer.id, targetId)
        customTitleDao.upsert(
            CustomTitleEntity(
                id = existing?.id ?: ids.newId(),
                observerPersonId = observer.id,
                targetPersonId = targetId,
                title = t,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now,
            )
        )
    }

    // ── 编辑与删除 ──────────────────────────────────────────────

    override suspend fun updatePerson(personId: String, draft: PersonDraft): FamilyResult<Unit> {
        // Validation and the timestamp come first. The internal updatePerson overload does the
        // writes and returns a FamilyError or null, which is stored and read once the transaction
        // has returned.
        validateDraft(draft)?.let { return FamilyResult.Failure(it) }
        val now = clock.now()
        var error: FamilyError? = null
        // phoneWrite=true because phones are rewritten, so a constraint violation reports
        // DuplicatePhone.
        return guardWrite(phoneWrite = true) {
            db.withTransaction {
                error = updatePerson(personId, draft, now)
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    /**
     * avatarPath is filled in inside the transaction and read only after the database delete has
     * committed.
     */
    override suspend fun deletePerson(personId: String): FamilyResult<Unit> {
        var avatarPath: String? = null
        val result = guardWrite {
            var r: FamilyResult<Unit> = FamilyResult.Success(Unit)
            db.withTransaction {
                // These locals shadow the class's DAO getters with the same db calls.
                val personDao = db.personDao()
                val relDao = db.relationshipDao()
                val person = personDao.getById(personId)
                // The self row is never deleted. Returning from the lambda with nothing written
                // lets the transaction commit empty while r carries the failure.
                if (person?.isSelf == true) {
                    r = FamilyResult.Failure(FamilyError.CannotDeleteSelf)
                    return@withTransaction
                }
                // If no row has this id, avatarPath stays null and the deletes below run against
                // no rows. The result is still Success.
                avatarPath = person?.avatarPath
                // Every relationship row touching the person is removed, one at a time, in the
                // same transaction as the person row. No edge is left pointing at the deleted id.
                relDao.getForPerson(personId).forEach { relDao.deleteById(it.id) }
                personDao.deleteById(personId)
            }
            r
        }
        // 仅在删除成功后清理头像文件
        if (result is FamilyResult.Success) {
            // The file is touched only after the transaction committed. A rolled-back delete
            // therefore never leaves a row whose avatar file is gone.
            avatarStorage.delete(avatarPath)
        }
        return result
    }

    // ── 关系管理 ───────────────────────────────────────────────

    override suspend fun addRelationship(personId: String, otherId: String, role: RelationRole): FamilyResult<String> {
        // The id is generated up front and passed to insertRelationship, so the id in Success is
        // the stored row's id.
        val id = ids.newId()
        val now = clock.now()
        // role 描述 otherId 是 personId 的什么人 → 统一为有序边
        val spec = role.toRelationshipSpec(otherId, personId)
        var error: FamilyError? = null
        return guardWrite {
            db.withTransaction {
                // Validation runs inside the transaction, so the checks see the same state the
                // insert writes into.
                error = validateRelationship(spec)
                if (error != null) return@withTransaction
                insertRelationship(spec, now, id)
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(id)
        }
    }

    /**
     * addRelationshipsChecked runs every spec and the optional title in one transaction. If it
     * throws, none of them are stored.
     */
    override suspend fun addRelationships(
        specs: List<RelationshipSpec>,
        customTitleFor: String?,
        customTitle: String?,
    ): FamilyResult<Unit> {
        val now = clock.now()
        return guardWrite {
            db.withTransaction {
                addRelationshipsChecked(specs, now, customTitleFor, customTitle)
            }
            FamilyResult.Success(Unit)
        }
    }

    /**
     * Deletes directly, without a transaction or guardWrite. The result is Success whenever
     * deleteById returns.
     */
    override suspend fun removeRelationship(relationshipId: String): FamilyResult<Unit> {
        relDao.deleteById(relationshipId)
        return FamilyResult.Success(Unit)
    }

    // ── sibling age order ──────────────────────────────────────────────────
    override suspend fun setSiblingAgeOrder(
        relationshipId: String,
        subjectId: String,
        order: RelativeAgeOrder?,
    ): FamilyResult<Unit> {
        // A missing relationship, a type other than SIBLING or COUSIN, and a subject outside the
        // edge are each reported before anything is written.
        val rel = relDao.getById(relationshipId)
            ?: return FamilyResult.Failure(FamilyError.RelationshipNotFound)
        if (rel.type != RelationshipType.SIBLING && rel.type != RelationshipType.COUSIN) {
            return FamilyResult.Failure(FamilyError.NotSibling)
        }
        if (subjectId != rel.sourcePersonId && subjectId != rel.targetPersonId) {
            return FamilyResult.Failure(FamilyError.PersonNotFound)
        }
        // The order is stored from the source person's side, so it is flipped when the subject is the target.
        val stored = order?.let { if (subjectId == rel.sourcePersonId) it else it.inverse() }
        return guardWrite {
            // A single update statement, so no transaction is needed. guardWrite still maps its
            // exceptions.
            relDao.updateAgeOrder(relationshipId, stored, clock.now())
            FamilyResult.Success(Unit)
        }
    }

    /**
     * setReminderEnabledAction finds the preference for the person's date of this type. It reports
     * a business failure through error rather than throwing.
     */
    override suspend fun setReminderEnabled(
        personId: String,
        enabled: Boolean,
        type: ImportantDateType,
    ): FamilyResult<Unit> {
        val now = clock.now()
        return guardWrite {
            val error = Ref.ObjectRef<FamilyError?>()
            db.withTransaction { setReminderEnabledAction(personId, type, error, enabled, now) }
            error.element?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun setReminderOffsets(
        personId: String,
        offsets: Set<Int>,
        type: ImportantDateType,
    ): FamilyResult<Unit> {
        // Offsets must be a non-empty subset of ALLOWED_OFFSETS. {1, 7} passes, while {} or {2} is
        // rejected before any database work.
        if (offsets.isEmpty() || !ALLOWED_OFFSETS.containsAll(offsets)) {
            return FamilyResult.Failure(FamilyError.InvalidReminderOffsets)
        }
        val now = clock.now()
        return guardWrite {
            val error = Ref.ObjectRef<FamilyError?>()
            db.withTransaction { setReminderOffsetsAction(personId, type, error, now, offsets) }
            error.element?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    /**
     * Only the date fields, calendar, leap flag and updatedAt change. id, personId, type, note and
     * createdAt are kept, so preferences pointing at the date id still apply.
     */
    internal fun ImportantDateEntity.withValue(
        v: BirthdayValue, now: Long,
    ): ImportantDateEntity = copy(
        year = v.date.year, month = v.date.month, day = v.date.day,
        calendarType = v.calendar, isLeapMonth = v.leapMonth, updatedAt = now,
    )

    /**
     * Every call makes a fresh id. When the type has a fixed birthdayCalendar it overrides the
     * value's own calendar.
     */
    internal fun dateEntity(personId: String, type: ImportantDateType, v: BirthdayValue, now: Long,
    ) = ImportantDateEntity(
        id = ids.newId(), personId = personId, type = type,
        year = v.date.year, month = v.date.month, day = v.date.day,
        calendarType = type.birthdayCalendar ?: v.calendar, isLeapMonth = v.leapMonth,
        note = null, createdAt = now, updatedAt = now,
    )

    /**
     * The value's calendar must match the calendar argument. A LUNAR value sent as SOLAR fails
     * with InvalidBirthday.
     */
    override suspend fun setBirthday(
        personId: String,
        calendar: CalendarType,
        value: BirthdayValue,
    ): FamilyResult<Unit> {
        if (value != null && value.calendar != calendar) return FamilyResult.Failure(FamilyError.InvalidBirthday)
        if (value != null) {
            // The new value is checked on its own before anything is written.
            val probe = PersonBirthdays().with(calendar, value)
            validateBirthdays(probe)?.let { return FamilyResult.Failure(it) }
        }
        val now = clock.now()
        return guardWrite {
            val error = Ref.ObjectRef<FamilyError?>()
            // SetBirthdayUpdate is built with the repository and invoked through its invoke
            // operator inside the transaction. Failures come back through error.
            db.withTransaction { SetBirthdayUpdate(this, personId, error, calendar, value, now)() }
            error.element?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun setDeathAnniversary(
        personId: String,
        value: BirthdayValue?,
    ): FamilyResult<Unit> {
        // The same pattern as the other date setters. setDeathAnniversaryAction reports business
        // failures through error, and the shared timestamp goes to every row it writes.
        val now = clock.now()
        return guardWrite {
            val error = Ref.ObjectRef<FamilyError?>()
            db.withTransaction { setDeathAnniversaryAction(personId, error, value, now) }
            error.element?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    /**
     * A wedding anniversary is just the couple-shared path with the WEDDING_ANNIVERSARY type.
     */
    override suspend fun setWeddingAnniversary(
        personId: String,
        value: BirthdayValue?,
    ): FamilyResult<Unit> =
        setCoupleAnniversary(personId, ImportantDateType.WEDDING_ANNIVERSARY, value)

    override suspend fun setCoupleAnniversary(
        personId: String,
        type: ImportantDateType,
        value: BirthdayValue?,
    ): FamilyResult<Unit> {
        // Only couple-shared types are accepted. Any other type fails before the clock is read.
        if (!type.isCoupleShared) return FamilyResult.Failure(FamilyError.InvalidDateType)
        // One timestamp is taken before the transaction, so every row written shares the same time.
        val now = clock.now()
        return guardWrite {
            // The transaction body reports a failure through err, which is read after
            // withTransaction returns.
            val err = Ref.ObjectRef<FamilyError?>()
            db.withTransaction {
                CoupleAnniversaryUpdate(this@FamilyRepositoryImpl, personId, err, value, type, now).run()
            }
            err.element?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    /**
     * 同父唯一配偶推断：me 自己必须没有活跃配偶；他的所有子女里，除 me 外其它父/母上挂的
     * 人，若"与 me 性别不同 + 该人自身无活跃配偶"的候选**恰好一个** → 返回该人；0 或 >1 → null。
     */
    override suspend fun coParentCandidate(personId: String): Person? {
        // An unknown person yields null rather than an error.
        val me = personDao.getById(personId) ?: return null
        val myRecords = relDao.getSpouseRecords(personId)
        // Anyone who already has a spouse record gets no suggestion.
        if (myRecords.isNotEmpty()) return null
        // Loads every relationship and keeps PARENT edges sourced at this person. Their targets
        // are this person's children.
        val myChildIds = relDao.getAll()
            .filter { it.type == RelationshipType.PARENT && it.sourcePersonId == personId }
            .map { it.targetPersonId }
        val candidateIds = mutableSetOf<String>()
        // The other parents of each child are collected into a set, so a co-parent of several
        // children counts once.
        for (cid in myChildIds) {
            // 孩子的所有父/母行其 sourcePersonId 都是 parent；直接拿 sourcePersonId
            val parentRows = relDao.getParentRecords(cid)
            parentRows.forEach { row ->
                if (row.sourcePersonId != personId) candidateIds.add(row.sourcePersonId)
            }
        }
        // Example: the child C has parents me and X. X has a different gender from me and no
        // spouse record, so X is returned. If a second person Y also qualified, singleOrNull gives
        // null.
        return candidateIds
            .mapNotNull { personDao.getById(it) }
            .filter { it.gender != me.gender }
            .filter { relDao.getSpouseRecords(it.id).isEmpty() }
            .singleOrNull()?.toModel()
    }

    /**
     * Either unknown id gives an empty list. The result lists a's children first, then b's, each
     * tagged with its owner.
     */
    override suspend fun commonChildCandidates(a: String, b: String): List<CommonChildCandidate> {
        val aEnt = personDao.getById(a) ?: return emptyList()
        val bEnt = personDao.getById(b) ?: return emptyList()
        return commonChildCandidates(aEnt, bEnt) + commonChildCandidates(bEnt, aEnt)
    }

    // Collects the owner's children that the other person could share as a parent. A child is
    // skipped when the other person is already one of its parents, when one of its parents
    // has the other person's gender, or when the child itself can't be loaded.
    private suspend fun commonChildCandidates(
        owner: PersonEntity,
        other: PersonEntity
    ): List<CommonChildCandidate> =
        relDao.getChildRecords(owner.id)
            .mapNotNull { rel ->
                val parentRecords = relDao.getParentRecords(rel.targetPersonId)
                if (parentRecords.any { parent -> parent.sourcePersonId == other.id }) {
                    return@mapNotNull null
                }
                if (parentRecords.any { parent ->
                        personDao.getById(parent.sourcePersonId)?.gender == other.gender
                    }
                ) {
                    return@mapNotNull null
                }
                // The label comes from the child's gender: MALE gets the son label and any other
                // value the daughter label. owner.id records which side the child belongs to.
                personDao.getById(rel.targetPersonId)?.let { child ->
                    CommonChildCandidate(
                        child.toModel(),
                        owner.id,
                        if (child.gender == Gender.MALE) "儿子" else "女儿"
                    )
                }
            }

    /**
     * Linking the spouse and writing the anniversary share one transaction and one timestamp. A
     * failure that linkSpouseBlock reports is returned after it.
     */
    override suspend fun linkSpouseAndSetWeddingAnniversary(
        personId: String,
        spouseId: String,
        value: BirthdayValue,
    ): FamilyResult<Unit> {
        val now = clock.now()
        return guardWrite {
            val error = Ref.ObjectRef<FamilyError?>()
            db.withTransaction {
                linkSpouseBlock(personId, spouseId, error, now, ImportantDateType.WEDDING_ANNIVERSARY, value)
            }
            error.element?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    // ---- Important Date entries ----

    override fun observeDateEntries(): Flow<List<DateEntry>> {
        // The five-flow combine is needed because relationships decide the partner of
        // couple-shared dates.
        return kotlinx.coroutines.flow.combine(
            personDao.observeAll(),
            dateDao.observeAllDates(),
            prefDao.observeAll(),
            offsetDao.observeAll(),
            relDao.observeAll()
        ) { persons, dates, prefs, allOffsets, relationships ->
            dateEntries(persons, dates, prefs, allOffsets, relationships)
        }
    }

    /**
     * A one-shot snapshot of the same five tables, with no transaction around the reads.
     */
    override suspend fun getDateEntries(): List<DateEntry> {
        return dateEntries(
            personDao.getAll(),
            dateDao.getAllDates(),
            prefDao.getAll(),
            offsetDao.getAll(),
            relDao.getAll()
        )
    }

    /**
     * Unlike birthdayEntries, every date type is included and non-ALIVE holders are kept. Only
     * dates whose person is missing are dropped.
     */
    private fun dateEntries(
        personsList: List<PersonEntity>,
        datesList: List<ImportantDateEntity>,
        prefsList: List<ReminderPreferenceEntity>,
        offsetsList: List<ReminderOffsetEntity>,
        relationshipsList: List<RelationshipEntity>,
    ): List<DateEntry> {
        val personMap = personsList.associateBy { it.id }
        val prefMap = prefsList.associateBy { it.importantDateId }
        val offsetsByPref = offsetsList.groupBy { it.reminderPreferenceId }
        // Only SPOUSE edges can supply a partner for couple-shared dates.
        val coupleRelations = relationshipsList.filter { it.type == RelationshipType.SPOUSE }

        return datesList.mapNotNull { date ->
            val holder = personMap[date.personId] ?: return@mapNotNull null
            val pref = prefMap[date.id]
            // The result is null when there is no preference or no offset rows, and the per-type
            // default is then used when the entry is built.
            val offsets = pref?.let { p ->
                offsetsByPref[p.id]?.map { it.daysBefore }?.toSet()
            }

            // 家庭共用日期：关联另一位配偶
            var spouseId: String? = null
            var spouseName: String? = null
            var spouseIsSelf = false
            // The first SPOUSE edge touching the holder is used. insertRelationship sorts SPOUSE
            // ids, so the holder may be either end. Example: the edge is (A, B) and the holder is
            // B, so the partner is A.
            if (date.type.isCoupleShared) {
                val coupleRel = coupleRelations.firstOrNull {
                    it.sourcePersonId == holder.id || it.targetPersonId == holder.id
                }
                if (coupleRel != null) {
                    val otherId = if (coupleRel.sourcePersonId == holder.id)
                        coupleRel.targetPersonId else coupleRel.sourcePersonId
                    // If the partner's person row is missing, partnerId and partnerName stay null
                    // and partnerIsSelf stays false.
                    personMap[otherId]?.let {
                        spouseId = it.id
                        spouseName = it.name
                        spouseIsSelf = it.isSelf
                    }
                }
            }

            DateEntry(
                type = date.type,
                person = holder.toModel(),
                date = date.toBirthdayValue(),
                reminderEnabled = pref?.enabled ?: false,
                reminderOffsets = offsets ?: defaultOffsets(date.type),
                partnerId = spouseId,
                partnerName = spouseName,
                partnerIsSelf = spouseIsSelf,
            )
        }
    }

    override suspend fun setAvatar(personId: String, source: Uri): FamilyResult<Unit> {
        val person = personDao.getById(personId) ?: return FamilyResult.Failure(FamilyError.PersonNotFound)
        // The new file is imported before the database changes. If the import fails, the row is
        // left untouched.
        val newRef = try {
            avatarStorage.import(personId, source)
        } catch (e: Exception) {
            return FamilyResult.Failure(FamilyError.AvatarFailed)
        }
        try {
            // If the row can't be updated, the freshly imported file is deleted so no unreferenced
            // file stays behind.
            personDao.updateAvatar(personId, newRef, clock.now())
        } catch (e: Exception) {
            avatarStorage.delete(newRef)
            return FamilyResult.Failure(FamilyError.AvatarFailed)
        }
        try {
            // The old file is removed only after the row points at the new one.
            avatarStorage.delete(person.avatarPath)
        } catch (e: Exception) {
            avatarStorage.delete(newRef)
            return FamilyResult.Failure(FamilyError.AvatarFailed)
        }
        return FamilyResult.Success(Unit)
    }

    override suspend fun removeAvatar(personId: String): FamilyResult<Unit> {
        val person = personDao.getById(personId) ?: return FamilyResult.Failure(FamilyError.PersonNotFound)
        val oldRef = person.avatarPath
        // The row is cleared before the file is deleted, so the row never points at a file that is
        // already gone.
        personDao.updateAvatar(personId, null, clock.now())
        avatarStorage.delete(oldRef)
        return FamilyResult.Success(Unit)
    }

    /**
     * combineCustomTitles re-runs whenever the self row or any title changes, producing a map of
     * strings.
     */
    override fun observeCustomTitles(): Flow<Map<String, String>> =
        combine(personDao.observeSelf(), customTitleDao.observeAll(), ::combineCustomTitles)

    override suspend fun setCustomTitle(targetId: String, title: String?): FamilyResult<Unit> {
        // The title is trimmed before the transaction. A null or blank title reaches
        // CustomTitleUpdate as an empty string.
        val t = title?.trim().orEmpty()
        return guardWrite {
            // 事务内记录的业务失败
            val error = Ref.ObjectRef<FamilyError?>()
            db.withTransaction { CustomTitleUpdate(this@FamilyRepositoryImpl, targetId, error, t).run() }
            error.element?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun clearAllData() {
        // Tables are cleared in one transaction, then every avatar file is removed. Neither step
        // runs through guardWrite, so exceptions reach the caller.
        db.withTransaction { db.clearTables() }
        avatarStorage.deleteAll()
    }

    // ── 内部 ────────────────────────────────────────────────────────────

    private suspend fun <T> guardWrite(
        phoneWrite: Boolean = false,
        block: suspend () -> FamilyResult<T>,
    ): FamilyResult<T> =
        try {
            // The catch order matters. TxAbort carries its own error. Constraint violations become
            // DuplicatePhone only when phoneWrite is true. CancellationException is rethrown so
            // cancellation is not reported as SaveFailed, and it must come before the generic
            // Exception catch.
            block()
        } catch (abort: TxAbort) {
            FamilyResult.Failure(abort.error)
        } catch (e: SQLiteConstraintException) {
            val err = if (phoneWrite) FamilyError.DuplicatePhone else FamilyError.SaveFailed
            FamilyResult.Failure(err)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            FamilyResult.Failure(FamilyError.SaveFailed)
        }

    /**
     * Null, empty or whitespace-only notes become null. "  hi " becomes "hi".
     */
    internal fun String?.cleanNote(): String? = this?.trim().orEmpty().ifBlank { null }

    /**
     * Checks run in order and the first failure wins, so a blank name hides every other problem.
     */
    private fun validateDraft(draft: PersonDraft): FamilyError? {
        if (draft.name.isBlank()) return FamilyError.NameRequired
        // A sibling rank is optional, but when present it must be in 1..50. 0 and 51 are rejected.
        draft.siblingRank?.let { rank ->
            if (rank !in 1..50) return FamilyError.InvalidSiblingRank
        }
        validateBirthdays(draft.birthdays)?.let { return it }
        val seenNormalized = HashSet<String>()
        var primaryCount = 0
        for (phone in draft.phones) {
            if (phone.number.isBlank()) return FamilyError.EmptyPhoneNumber
            val normalized = normalizePhone(phone.number)
            // Duplicates are found on normalized numbers. Two entries that normalize to the same
            // string fail even if written differently.
            if (!seenNormalized.add(normalized)) return FamilyError.DuplicatePhone
            if (phone.isPrimary) primaryCount++
        }
        // Primaries are counted regardless of status. Two primary flags fail here even though
        // inserts keep the flag only for ACTIVE phones.
        if (primaryCount > 1) return FamilyError.MultiplePrimary
        return null
    }

    private fun validateBirthdays(birthdays: PersonBirthdays): FamilyError? {
        // Only present birthdays are checked. An empty PersonBirthdays passes.
        for (value in birthdays.list) {
            when (value.calendar) {
                CalendarType.SOLAR -> {
                    if (!value.date.isValid) return FamilyError.InvalidBirthday
                    // A solar year is optional, but when present it must be in 1800 through the
                    // current year. A date without a year is checked only by isValid.
                    value.date.year?.let { year -> if (year !in 1800..currentYear()) return FamilyError.InvalidBirthday }
                }
                CalendarType.LUNAR -> {
                    // Lunar month and day get only range checks when no year is given. The full
                    // conversion check needs a year between 1900 and the current year, and a date
                    // toSolar can't convert, for example a leap month that doesn't exist that
                    // year, is rejected.
                    if (value.date.month !in 1..12 || value.date.day !in 1..30) return FamilyError.InvalidBirthday
                    val year = value.date.year
                    if (year != null) {
                        if (year !in 1900..currentYear()) return FamilyError.InvalidBirthday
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
     * Derived from the injected clock in the device's default zone, so the upper year bound
     * follows that zone around New Year.
     */
    private fun currentYear(): Int =
        Instant.ofEpochMilli(clock.now()).atZone(ZoneId.systemDefault()).year

    /**
     * The name is trimmed and avatarPath always starts null. Avatars are set only through
     * setAvatar.
     */
    internal suspend fun insertPerson(id: String, draft: PersonDraft, isSelf: Boolean, now: Long) {
        personDao.insert(
            PersonEntity(
                id = id,
                name = draft.name.trim(),
                gender = draft.gender,
                avatarPath = null,
                note = draft.note.cleanNote(),
                livingStatus = draft.livingStatus,
                isSelf = isSelf,
                siblingRank = draft.siblingRank,
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    /**
     * A phone keeps its primary flag only when its status is ACTIVE.
     */
    internal suspend fun insertPhones(personId: String, phones: List<PhoneDraft>, now: Long) {
        phones.forEachIndexed { index, phone ->
            phoneDao.insert(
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

    /**
     * Rows whose ids are absent from the drafts are deleted first. Matching rows are updated in
     * two passes and new drafts are inserted last.
     */
    internal suspend fun syncPhones(personId: String, phones: List<PhoneDraft>, now: Long) {
        val dao = phoneDao
        val existing = dao.getForPerson(personId)
        val existingById = existing.associateBy { it.id }
        val incomingIds = phones.mapNotNull { it.id }.toSet()
        val removed = existing.filter { it.id !in incomingIds }.map { it.id }
        if (removed.isNotEmpty()) {
            dao.deleteByIds(removed)
        }

        // A draft whose id has no existing row is not matched. The third pass inserts it with a
        // fresh id.
        val matched = phones.map { draft -> draft to draft.id?.let { existingById[it] } }
            .filter { (_, match) -> match != null }

        // 第一轮：号码有变化的旧记录先改成临时号码。
        for ((draft, match) in matched) {
            // Each changed number is first parked at a placeholder unique to its row. Example: row
            // 1 changes from 111 to 222 and row 2 from 222 to 111. Both are parked first, so the
            // two rows never hold the same number at once.
            if (match!!.number != draft.number.trim()) {
                dao.update(match.copy(number = "__tmp__${match.id}", updatedAt = now))
            }
        }
        // 第二轮：正式写入目标号码与状态。
        for ((draft, match) in matched) {
            // The second pass writes the final values to every matched row, changed or not. Each
            // keeps its id and createdAt.
            dao.update(match!!.copy(
                number = draft.number.trim(),
                label = draft.label,
                status = draft.status,
                isPrimary = draft.isPrimary && draft.status == PhoneStatus.ACTIVE,
                note = draft.note.cleanNote(),
                updatedAt = now,
            ))
        }
        // 第三轮：插入新增的号码。
        phones.forEachIndexed { index, draft ->
            if (draft.id == null || draft.id !in existingById) {
                // New rows sort after earlier saves, e.g. now=1000 and index 2 give createdAt
                // 1002; matched rows keep their createdAt.
                dao.insert(PhoneNumberEntity(
                    id = ids.newId(),
                    personId = personId,
                    number = draft.number.trim(),
                    label = draft.label,
                    status = draft.status,
                    isPrimary = draft.isPrimary && draft.status == PhoneStatus.ACTIVE,
                    note = draft.note.cleanNote(),
                    createdAt = now + index,
                    updatedAt = now,
                ))
            }
        }
    }

    internal suspend fun syncBirthday(
        personId: String,
        calendar: CalendarType,
        birthday: BirthdayValue?,
        now: Long,
    ) {
        // There is one date row per person and birthday type, located by type name.
        val type = ImportantDateType.birthdayOf(calendar)
        val existing = dateDao.getByPersonAndType(personId, type.name)
        when {
            birthday == null -> {
                // Birthday cleared: remove the stored date if there is one
                if (existing != null) {
                    dateDao.deleteByPersonAndType(personId, type.name)
                }
            }
            // Updating in place keeps the date id, so its reminder preference and offsets stay
            // attached.
            existing != null -> dateDao.update(existing.withValue(birthday, now))
            else -> createBirthdayWithPreference(personId, birthday, now)
        }
    }

    internal suspend fun createBirthdayWithPreference(personId: String, birthday: BirthdayValue, now: Long) {
        val type = ImportantDateType.birthdayOf(birthday.calendar)
        val e = dateEntity(personId, type, birthday, now)
        // The count below is taken after this insert, so it includes the new row.
        dateDao.insert(e)
        // default reminder: enable only when this is the person's only birthday
        val dateId = e.id
        val dateCount = dateDao.getBirthdays(personId).size
        // A person's first birthday gets an enabled reminder and any later one a disabled
        // reminder. Both use the type's default offsets.
        insertPreference(dateId, enabled = dateCount == 1, now = now, defaultOffsets(type))
    }

    /**
     * Insert a reminder preference for a date together with its reminder offsets.
     */
    internal suspend fun insertPreference(
        dateId: String,
        enabled: Boolean,
        now: Long,
        offsets: Set<Int> = ReminderPreference.DEFAULT_OFFSETS,
    ) {
        // The preference id is generated once so every offset row can reference it. An empty
        // offsets set writes no offset rows, and readers then fall back to defaults.
        val prefId = ids.newId()
        val pref = ReminderPreferenceEntity(
            id = prefId,
            importantDateId = dateId,
            enabled = enabled,
            createdAt = now,
            updatedAt = now,
        )
        prefDao.insert(pref)
        offsetDao.insertAll(offsets.map { ReminderOffsetEntity(ids.newId(), prefId, it) })
    }

    /**
     * Insert a relationship, normalizing sourcePersonId <-> targetPersonId order for
     * symmetric types (SPOUSE/SIBLING/COUSIN).
     */
    internal suspend fun insertRelationship(
        spec: RelationshipSpec,
        now: Long,
        id: String = ids.newId(),
    ) {
        // Symmetric types are stored with the lexicographically smaller id as source. A SIBLING
        // spec from "b" to "a" with order X is stored as "a" to "b" with X.inverse(). PARENT edges
        // keep their direction.
        var src = spec.sourcePersonId
        var tgt = spec.targetPersonId
        // Relative-age order is only meaningful for SIBLING/COUSIN; null everywhere else.
        var order: RelativeAgeOrder? =
            if (spec.type == RelationshipType.SIBLING || spec.type == RelationshipType.COUSIN)
                spec.relativeAgeOrder else null
        if ((spec.type == RelationshipType.SPOUSE ||
                spec.type == RelationshipType.SIBLING || spec.type == RelationshipType.COUSIN)
            && src > tgt
        ) {
            val t = src; src = tgt; tgt = t
            order = order?.inverse()
        }
        relDao.insert(
            RelationshipEntity(
                id = id,
                sourcePersonId = src,
                targetPersonId = tgt,
                type = spec.type,
                relativeAgeOrder = order,
                createdAt = now,
                updatedAt = now,
            )
        )
    }

    // ---- Validation ----


    suspend fun validateRelationship(spec: RelationshipSpec): FamilyError? {
        // Checks run in a fixed order and the first failure is returned. Both people must exist,
        // they must differ, and no edge may already join them.
        val src = spec.sourcePersonId
        val tgt = spec.targetPersonId

        if (personDao.getById(src) == null) return FamilyError.PersonNotFound
        if (personDao.getById(tgt) == null) return FamilyError.PersonNotFound
        if (src == tgt) return FamilyError.SelfRelation

        // Duplicate pair
        if (relDao.getBetween(src, tgt).isNotEmpty()) return FamilyError.DuplicatePair

        when (spec.type) {
            RelationshipType.PARENT -> {
                // The target already having two parents blocks another parent edge.
                val parents = relDao.getParentRecords(tgt)
                if (parents.size >= 2) return FamilyError.TooManyParents
                // Ancestor cycle: if tgt is already an ancestor of src (via parent chain)
                val ancestors = ancestorsOf(src)
                // Example: A is a parent of B, and the spec makes B a parent of A. ancestorsOf(B)
                // contains A, so the result is AncestorCycle.
                if (tgt in ancestors) return FamilyError.AncestorCycle
            }
            RelationshipType.SPOUSE -> {
                // Either side already having a spouse record blocks a new SPOUSE edge.
                if (relDao.getSpouseRecords(src).isNotEmpty()) return FamilyError.SpouseAlreadyExists
                if (relDao.getSpouseRecords(tgt).isNotEmpty()) return FamilyError.SpouseAlreadyExists
            }
            else -> {}
        }

        // Every stored edge is converted back to a spec so GenerationRules can test the candidate
        // against the whole graph.
        val allSpecs = relDao.getAll().map { r ->
            RelationshipSpec(
                sourcePersonId = r.sourcePersonId,
                targetPersonId = r.targetPersonId,
                type = r.type,
                relativeAgeOrder = r.relativeAgeOrder
            )
        }
        if (GenerationRules.conflicts(allSpecs, spec)) return FamilyError.GenerationConflict

        return null
    }

    // Breadth-first walk up the parent records; returns every ancestor of personId.
    private suspend fun ancestorsOf(personId: String): Set<String> {
        // result.add returning false stops re-queueing ancestors that were already seen, so shared
        // ancestors are visited once and a loop can't run forever. The start person is not
        // included unless a loop leads back to them.
        val result = mutableSetOf<String>()
        val queue = ArrayDeque<String>()
        queue.add(personId)
        while (queue.isNotEmpty()) {
            val currentId = queue.removeFirst()
            for (p in relDao.getParentRecords(currentId)) {
                if (result.add(p.sourcePersonId)) {
                    queue.add(p.sourcePersonId)
                }
            }
        }
        return result
    }
}
