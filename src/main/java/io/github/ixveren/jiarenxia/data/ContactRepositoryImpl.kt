/*
 * Stores and reads per-person contact plans (an interval in days) and contact log entries through
 * DAOs taken from the injected Room database. Observe methods turn DAO flows into plain models or
 * a personId-to-interval map, and the get methods return one-time snapshots of the same data.
 * Writes that read before they write run inside a database transaction, and the clock supplies
 * their timestamps.
 */
package io.github.ixveren.jiarenxia.data

import android.database.sqlite.SQLiteConstraintException
import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.ContactLogEntity
import io.github.ixveren.jiarenxia.data.db.ContactPlanEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class ContactRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : ContactRepository {
    /**
     * These are getters, so each use asks the database for the DAO again rather than holding one.
     */
    private val logDao get() = db.contactLogDao()
    private val planDao get() = db.contactPlanDao()

    override fun observePlans(): Flow<Map<String, Int>> {
        // If two rows share a personId, associateBy keeps the later one's interval.
        return planDao.observeAll().map { plans -> plans.associateBy({ it.personId }, { it.intervalDays }) }
    }

    override fun observePlanList(): Flow<List<ContactPlan>> {
        return planDao.observeAll().map { plans -> plans.map { ContactPlan(it.personId, it.intervalDays, it.createdAt) } }
    }

    override fun observeLogs(personId: String): Flow<List<ContactLog>> {
        return logDao.observeForPerson(personId).map { logs -> logs.map { it.toModel() } }
    }

    override fun observeAllLogs(): Flow<List<ContactLog>> {
        return logDao.observeAll().map { logs -> logs.map { it.toModel() } }
    }

    override suspend fun getPlans(): Map<String, Int> {
        return planDao.getAll().associateBy({ it.personId }, { it.intervalDays })
    }

    override suspend fun getPlanList(): List<ContactPlan> {
        return planDao.getAll().map { ContactPlan(it.personId, it.intervalDays, it.createdAt) }
    }

    override suspend fun setPlan(personId: String, intervalDays: Int?) {
        // Reading the time once gives a new plan equal createdAt and updatedAt.
        val now = clock.now()
        db.withTransaction {
            if (intervalDays == null) {
                planDao.delete(personId)
            } else {
                // The existing row is read inside the transaction so its original createdAt
                // survives the upsert. A changed interval therefore keeps its first creation time.
                val existing = planDao.get(personId)
                planDao.upsert(
                    ContactPlanEntity(
                        personId = personId,
                        intervalDays = intervalDays,
                        createdAt = existing?.createdAt ?: now,
                        updatedAt = now,
                    ),
                )
            }
        }
    }

    override suspend fun logContact(
        personId: String,
        method: ContactMethod,
        note: String?,
        atMillis: Long,
    ): FamilyResult<Unit> = try {
        db.withTransaction {
            // When the person is missing, the label exits only the transaction lambda with a
            // Failure, and nothing is inserted.
            db.personDao().getById(personId) ?: return@withTransaction FamilyResult.Failure(FamilyError.PersonNotFound)
            // The note is trimmed, and a blank note becomes null; for example "  hi " is stored as
            // "hi", and a 150-character note keeps its first 100.
            logDao.insert(
                ContactLogEntity(
                    id = ids.newId(),
                    personId = personId,
                    atMillis = atMillis,
                    method = method.name,
                    note = note?.trim()?.takeIf { it.isNotBlank() }?.take(100),
                    createdAt = clock.now(),
                ),
            )
            FamilyResult.Success(Unit)
        }
    } catch (_: SQLiteConstraintException) {
        // A constraint violation during the write is also reported to the caller as
        // PersonNotFound.
        FamilyResult.Failure(FamilyError.PersonNotFound)
    }

    override suspend fun deleteLog(id: String) {
        logDao.delete(id)
    }

    override suspend fun getLogs(): List<ContactLog> {
        return logDao.getAll().map { it.toModel() }
    }

    override suspend fun getPlanCreatedAt(personId: String): Long? {
        // Returns null when the person has no plan.
        return planDao.get(personId)?.createdAt
    }
}
