package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.CustomTitleEntity
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.data.db.toBirthdayValue
import io.github.ixveren.jiarenxia.data.db.toModel
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : FamilyRepository {

    /** 事务内中止写入，并携带要返回的错误 */
    private class TxAbort(val error: FamilyError) : Exception()

    private fun birthdayEntries(
        persons: List<PersonEntity>,
        dates: List<ImportantDateEntity>,
        prefs: List<ReminderPreferenceEntity>,
        offsets: List<ReminderOffsetEntity>,
    ): List<BirthdayEntry> {
        /**
         * On duplicate keys, associateBy keeps the last entry.
         */
        val pMap = persons.associateBy { it.id }
        val prefMap = prefs.associateBy { it.importantDateId }
        val offsetsByPref = offsets.groupBy { it.reminderPreferenceId }

        return dates.mapNotNull { date ->
            val person = pMap[date.personId] ?: return@mapNotNull null
            if (person.livingStatus != LivingStatus.ALIVE) return@mapNotNull null
            val pref = prefMap[date.id]
            // With a preference but no offset rows, or with no preference at all, the default
            // offsets are used. Without a preference, reminders count as disabled.
            val reminderOffsets = pref
                ?.let { p -> offsetsByPref[p.id]?.map { it.daysBefore }?.toSet() }
                ?: ReminderPreference.DEFAULT_OFFSETS
            BirthdayEntry(
                person = person.toModel(),
                birthday = date.toBirthdayValue(),
                remindersEnabled = pref?.enabled ?: false,
                reminderOffsets = reminderOffsets,
                importantDateId = date.id,
            )
        }
    }

    override suspend fun createSelf(draft: PersonDraft): FamilyResult<String> {
        // Validation runs before any id is drawn or any write starts.
        validateDraft(draft)?.let { return FamilyResult.Failure(it) }
        val newId = ids.newId()
        val now = clock.now()
        var error: FamilyError? = null
        // error is set inside the transaction and read after it, so the self check and the insert
        // commit together in one transaction.
        return guardWrite(true) {
            db.withTransaction {
                if (personDao.getSelf() != null) {
                    error = FamilyError.SelfAlreadyExists
                } else {
                    personDao.insert(draft.toEntity(id = newId, isSelf = true, now = now))
                }
            }
            val e = error
            if (e != null) FamilyResult.Failure(e) else FamilyResult.Success(newId)
        }
    }

    override suspend fun createRelative(
        draft: PersonDraft, anchorId: String, role: RelationRole,
    ): FamilyResult<String> =
        createRelative(draft, listOf(role.toRelationshipSpec("__new_person__", anchorId)), null)

    override suspend fun createRelative(
        draft: PersonDraft, specs: List<RelationshipSpec>, customTitle: String?,
    ): FamilyResult<String> {
        validateDraft(draft)?.let { return FamilyResult.Failure(it) }
        val newId = ids.newId()
        val now = clock.now()
        return guardWrite(true) {
            db.withTransaction {
                personDao.insert(draft.toEntity(id = newId, isSelf = false, now = now))
                // The sentinel is swapped for newId, and each relationship row gets its own fresh
                // id.
                specs.forEach { relationshipDao.insert(it.bindNew(newId).toEntity(ids.newId(), now)) }
                upsertObserverTitle(newId, customTitle, now)
            }
            FamilyResult.Success(newId)
        }
    }

    /** 规格中占位 id（sentinel）换成实际新成员 id */
    private fun RelationshipSpec.bindNew(newId: String): RelationshipSpec = copy(
        sourcePersonId = if (sourcePersonId == "__new_person__") newId else sourcePersonId,
        targetPersonId = if (targetPersonId == "__new_person__") newId else targetPersonId,
    )

    /** 写入「本人 → 目标成员」的自定义称呼；称呼为空则不写入 */
    private suspend fun upsertObserverTitle(targetId: String?, title: String?, now: Long) {
        if (targetId == null) return
        val t = title?.trim().orEmpty()
        if (t.isEmpty()) return
        // Throwing inside withTransaction rolls back everything done in it, so a bad title also
        // undoes the person and relationship rows inserted earlier. The limit applies to the
        // trimmed title.
        if (t.length > 12) throw TxAbort(FamilyError.InvalidCustomTitle)
        val observer = personDao.getSelf() ?: throw TxAbort(FamilyError.PersonNotFound)
        val target = personDao.getById(targetId) ?: throw TxAbort(FamilyError.PersonNotFound)
        if (target.isSelf) throw TxAbort(FamilyError.CustomTitleOnSelf)
        // Reusing the existing id and createdAt makes the upsert replace this pair's title instead
        // of adding a row. Only updatedAt changes.
        val existing = customTitleDao.getForPair(observer.id, targetId)
        customTitleDao.upsert(
            CustomTitleEntity(
                id = existing?.id ?: ids.newId(),
                observerPersonId = observer.id,
                targetPersonId = targetId,
                customTitle = t,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now,
            )
        )
    }

}
