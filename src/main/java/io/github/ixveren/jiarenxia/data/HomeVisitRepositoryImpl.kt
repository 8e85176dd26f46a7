/*
 * Stores home-visit plans and the person ids belonging to each plan in Room, and reads them back
 * as HomePlan lists ordered by creation time. Reads join the plan and member tables by plan id in
 * toPlans, and observeHomes recomputes the list whenever either table's flow emits. Every write
 * runs inside a database transaction. Before storing, member ids pass through existingIds, which
 * keeps each id once and only if a matching person row exists. logHomeVisit turns a single visit
 * into one VISIT contact-log row per eligible member.
 */
package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction

import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.ContactLogEntity
import io.github.ixveren.jiarenxia.data.db.HomeVisitMemberEntity
import io.github.ixveren.jiarenxia.data.db.HomeVisitPlanEntity
import io.github.ixveren.jiarenxia.data.db.toModel
import io.github.ixveren.jiarenxia.domain.ContactSchedule

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * 上门计划 Repository 实现。
 */
@Singleton
class HomeVisitRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : HomeVisitRepository {

    /**
     * Both DAOs are fetched from db on each access rather than held in fields.
     */
    private val planDao get() = db.homeVisitPlanDao()
    private val memberDao get() = db.homeVisitMemberDao()

    override fun observeHomes(): Flow<List<HomePlan>> =
        combine(planDao.observeAll(), memberDao.observeAll()) { plans, members -> toPlans(plans, members) }

    override suspend fun getHomes(): List<HomePlan> = toPlans(planDao.getAll(), memberDao.getAll())

    private fun toPlans(
        plans: List<HomeVisitPlanEntity>,
        members: List<HomeVisitMemberEntity>,
    ): List<HomePlan> {
        // Member rows whose planId matches no plan are ignored, and a plan with no member rows
        // gets an empty memberIds list.
        val memberMap = members.groupBy { it.planId }
        return plans.sortedBy { it.createdAt }.map { plan ->
            HomePlan(
                id = plan.id,
                memberIds = memberMap[plan.id].orEmpty().map { it.personId },
                intervalDays = plan.intervalDays,
                createdAt = plan.createdAt,
            )
        }
    }

    /** 只保留仍然存在的 person id。 */
    private suspend fun existingIds(memberIds: List<String>): List<String> =
        memberIds.distinct().filter { db.personDao().getById(it) != null }

    override suspend fun addHome(memberIds: List<String>, intervalDays: Int): String {
        // One timestamp fills both createdAt and updatedAt, so a new plan starts with the two
        // equal.
        val now = clock.now()
        val id = ids.newId()
        db.withTransaction {
            planDao.insert(HomeVisitPlanEntity(id, intervalDays, now, now))
            // Each kept id is written with its own single-element insertAll call.
            existingIds(memberIds).forEach { memberDao.insertAll(listOf(HomeVisitMemberEntity(id, it))) }
        }
        return id
    }

    override suspend fun updateMembers(id: String, memberIds: List<String>) {
        db.withTransaction {
            // An unknown id ends the transaction with no change and no error; otherwise the member
            // rows are replaced wholesale.
            val plan = planDao.get(id) ?: return@withTransaction
            memberDao.deleteForPlan(id)
            existingIds(memberIds).forEach { memberDao.insertAll(listOf(HomeVisitMemberEntity(id, it))) }
            planDao.update(plan.copy(updatedAt = clock.now()))
        }
    }

    override suspend fun updateInterval(id: String, intervalDays: Int) {
        db.withTransaction {
            val plan = planDao.get(id) ?: return@withTransaction
            planDao.update(plan.copy(intervalDays = intervalDays, updatedAt = clock.now()))
        }
    }

    override suspend fun deleteHome(id: String) {
        db.withTransaction {
            // Member rows go before the plan row in the same transaction, so a deleted plan leaves
            // no member rows behind.
            memberDao.deleteForPlan(id)
            planDao.delete(id)
        }
    }

    override suspend fun logHomeVisit(id: String, atMillis: Long) {
        db.withTransaction {
            if (planDao.get(id) == null) return@withTransaction
            // 为计划内每个符合条件的成员写入一条 VISIT 联络记录。
            val members = memberDao.getForPlan(id).map { it.personId }.distinct()
            for (personId in members) {
                // Members whose person row is gone are skipped, as are people ContactSchedule
                // marks ineligible; atMillis comes from the caller while createdAt is read from
                // the clock per row.
                val person = db.personDao().getById(personId)?.toModel() ?: continue
                if (!ContactSchedule.eligible(person)) continue
                db.contactLogDao().insert(
                    ContactLogEntity(
                        id = ids.newId(),
                        personId = personId,
                        atMillis = atMillis,
                        method = "VISIT",
                        note = null,
                        createdAt = clock.now(),
                    ),
                )
            }
        }
    }
}
