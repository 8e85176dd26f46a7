package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.toModel
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    internal val clock: TimeSource,
) : FamilyRepository {

    override suspend fun setCoupleAnniversary(
        personId: String,
        type: ImportantDateType,
        value: BirthdayValue,
    ): FamilyResult<Unit> {
        if (!type.isCoupleShared()) return FamilyResult.Failure(FamilyError.InvalidDateType)
        // One timestamp is taken before the transaction, so the soft-delete and the new row share
        // the same time.
        val now = clock.now()
        return guardWrite {
            // The transaction body reports a failure through err, which is read after
            // withTransaction returns.
            var err: FamilyError? = null
            // An early return from the block still commits. Nothing has been written by then.
            db.withTransaction {
                val couple = getRelDao().getCoupleRecord(personId)
                if (couple == null) {
                    err = FamilyError.InvalidRelationship
                    return@withTransaction
                }
                // Only this person's alive date of this type is replaced. Dates of the same type
                // owned by the partner are left alone.
                val existing = getRelDao()
                    .getOwnedCoupleDatesAlive(couple.id, type.code)
                    .firstOrNull { it.sourcePersonId == personId }
                if (existing != null) {
                    getRelDao().markDeleted(existing.id, now, now)
                }
                getRelDao().insert(couple.copy(
                    importantDate = true,
                    valueFormat = value.code,
                    yearVisible = BirthdayValue.yearVisibleOf(value),
                    importantDateType = type.code,
                    owner = personId,
                    updatedAt = now))
            }
            err?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    /**
     * 同父唯一配偶推断：me 自己必须没有活跃配偶；他的所有子女里，除 me 外其它父/母上挂的
     * 人，若"与 me 性别不同 + 该人自身无活跃配偶"的候选**恰好一个** → 返回该人；0 或 >1 → null。
     */
    override suspend fun coParentCandidate(personId: String): Person? {
        val me = getPersonDao().getById(personId) ?: return null
        val myRecords = getRelDao().getSpouseRecords(personId)
        if (myRecords.isNotEmpty()) return null
        val myChildIds = getRelDao().getAll()
            .filter { it.type == RelationshipType.PARENT && it.sourcePersonId == personId }
            .map { it.targetPersonId }
        // A set, so a parent shared by several of my children is counted once.
        val candidateIds = mutableSetOf<String>()
        for (cid in myChildIds) {
            // 孩子的所有父/母行其 sourcePersonId 都是 parent；直接拿 sourcePersonId
            val parentRows = getRelDao().getParentRecords(cid)
            parentRows.forEach { row ->
                if (row.sourcePersonId != personId) candidateIds.add(row.sourcePersonId)
            }
        }
        // singleOrNull gives null for zero candidates and also for two or more.
        return candidateIds
            .mapNotNull { getPersonDao().getById(it) }
            .filter { it.gender != me.gender }
            .filter { getRelDao().getSpouseRecords(it.id).isEmpty() }
            .singleOrNull()?.let { toModel(it) }
    }

    override suspend fun commonChildCandidates(a: String, b: String): List<CommonChildCandidate> {
        val aEnt = getPersonDao().getById(a) ?: return emptyList()
        val bEnt = getPersonDao().getById(b) ?: return emptyList()
        // The helper is one-sided, so both argument orders are queried and their lists joined.
        return commonChildCandidatesOf(aEnt, bEnt) + commonChildCandidatesOf(bEnt, aEnt)
    }

}
