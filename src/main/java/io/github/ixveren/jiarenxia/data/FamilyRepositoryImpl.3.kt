package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val avatarStorage: AvatarStorage,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : FamilyRepository {

    // ── 编辑与删除 ──────────────────────────────────────────────

    override suspend fun updatePerson(personId: String, draft: PersonDraft): FamilyResult<Unit> {
        // Rejects an invalid draft before any transaction is opened, so nothing is read or written
        // for it.
        validateDraft(draft)?.let { return FamilyResult.Failure(it) }
        val now = clock.now()
        // The transaction block cannot return a result, so the failure is recorded here and turned
        // into the result after the block commits.
        var error: FamilyError? = null
        return guardWrite(phoneWrite = true) {
            db.withTransaction {
                val personDao = db.personDao()
                val person = personDao.getById(personId)
                if (person == null) {
                    error = FamilyError.PersonNotFound(personId)
                    return@withTransaction
                }
                // Only the first draft phone is compared and stored, and an empty list means null.
                // If nothing differs, the write is skipped so updatedAt is left alone.
                val unchanged = person.displayName == draft.displayName &&
                    person.gender == draft.gender &&
                    person.lifeStatus == draft.lifeStatus &&
                    person.primaryPhone == draft.phones.firstOrNull() &&
                    person.birthday == draft.birthday &&
                    person.nickname == draft.nickname &&
                    person.birthdayLunar == draft.birthdayLunar &&
                    person.passedOnDate == draft.passedOnDate &&
                    person.passedOnLunar == draft.passedOnLunar &&
                    person.isPins == draft.isPins &&
                    person.avatarLocalPath == draft.avatarRef
                if (unchanged) return@withTransaction

                personDao.update(
                    person.copy(
                        displayName = draft.displayName,
                        gender = draft.gender,
                        lifeStatus = draft.lifeStatus,
                        primaryPhone = draft.phones.firstOrNull(),
                        birthday = draft.birthday,
                        nickname = draft.nickname,
                        birthdayLunar = draft.birthdayLunar,
                        passedOnDate = draft.passedOnDate,
                        passedOnLunar = draft.passedOnLunar,
                        isPins = draft.isPins,
                        updatedAt = now,
                        avatarLocalPath = draft.avatarRef,
                    ),
                )
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun deletePerson(personId: String): FamilyResult<Unit> {
        var avatarPath: String? = null
        val result = guardWrite {
            var r: FamilyResult<Unit> = FamilyResult.Success(Unit)
            db.withTransaction {
                val personDao = db.personDao()
                val relDao = db.relationshipDao()
                val person = personDao.getById(personId)
                // A missing person is not an error. Its relationships and row are still deleted by
                // id and the call succeeds. Only the self record is refused.
                if (person?.isSelf == true) {
                    r = FamilyResult.Failure(FamilyError.CannotDeleteSelf)
                    return@withTransaction
                }
                // The path is read inside the transaction so the file removed afterwards belongs
                // to the row that was deleted.
                avatarPath = person?.avatarLocalPath
                relDao.deleteForPerson(personId)
                personDao.deleteById(personId)
            }
            r
        }
        // 仅在删除成功后清理头像文件
        if (result is FamilyResult.Success) {
            avatarStorage.delete(avatarPath)
        }
        return result
    }

    // ── 关系管理 ───────────────────────────────────────────────

    override suspend fun addRelationship(personId: String, otherId: String, role: RelationRole): FamilyResult<String> {
        // The id is created before the transaction and returned only if validation passes.
        val id = ids.newId()
        val now = clock.now()
        // role 描述 otherId 是 personId 的什么人 → 统一为有序边
        val spec = role.toRelationshipSpec(otherId, personId)
        var error: FamilyError? = null
        return guardWrite {
            db.withTransaction {
                val relDao = db.relationshipDao()
                // Validation and insert run in one transaction, so the check and the write see the
                // same rows.
                error = validateRelationshipSpec(spec, relDao, "")
                if (error != null) return@withTransaction
                insertSpecAbsent(spec, now, id, relDao)
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(id)
        }
    }

    override suspend fun addRelationships(
        specs: List<RelationshipSpec>,
        customTitleFor: String,
        customTitle: String,
    ): FamilyResult<Unit> {
        val now = clock.now()
        return guardWrite {
            db.withTransaction {
                val relDao = db.relationshipDao()
                // Each spec gets its own id, and all inserts share one transaction.
                specs.forEach { insertSpecAbsent(it, now, ids.newId(), relDao, customTitleFor, customTitle) }
            }
            FamilyResult.Success(Unit)
        }
    }

    override suspend fun removeRelationship(relationshipId: String): FamilyResult<Unit> {
        relDao.deleteById(relationshipId)
        return FamilyResult.Success(Unit)
    }

}
