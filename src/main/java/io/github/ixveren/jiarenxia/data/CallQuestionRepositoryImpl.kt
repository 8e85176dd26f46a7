/*
 * Keeps per-person call questions in the Room database. Text is trimmed and checked before any
 * database work. In add, the person lookup, the per-person count check and the insert run inside
 * one transaction, so the limit is checked within the same transaction as the insert. Reads go
 * straight to the DAO, and update merges its null arguments with the stored row.
 */
package io.github.ixveren.jiarenxia.data

import android.database.sqlite.SQLiteConstraintException
import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.CallQuestionDao
import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class CallQuestionRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : CallQuestionRepository {

    /**
     * This is a getter, so the DAO is fetched from db on every access rather than held in a field.
     */
    private val dao: CallQuestionDao get() = db.callQuestionDao()

    override fun observeForPerson(personId: String): Flow<List<CallQuestionEntity>> =
        dao.observeForPerson(personId)

    override fun observeAll(): Flow<List<CallQuestionEntity>> =
        dao.observeAll()

    override suspend fun getForPerson(personId: String): List<CallQuestionEntity> =
        dao.getForPerson(personId)

    override suspend fun add(
        personId: String,
        text: String,
        keep: Boolean,
    ): FamilyResult<String> {
        // Length is checked after trimming, so "  hi  " is stored as "hi" and text made only of
        // spaces fails as invalid.
        val t = text.trim()
        if (t.isEmpty() || t.length > CallQuestionRepository.MAX_TEXT) {
            return FamilyResult.Failure(FamilyError.CallQuestionTextInvalid)
        }

        return try {
            db.withTransaction {
                // Returning through the withTransaction label makes the failure the block's result
                // without throwing, so no row is written.
                db.personDao().getById(personId)
                    ?: return@withTransaction FamilyResult.Failure(FamilyError.PersonNotFound)

                // 每人最多 10 条
                if (dao.countForPerson(personId) >= CallQuestionRepository.MAX_PER_PERSON) {
                    return@withTransaction FamilyResult.Failure(FamilyError.CallQuestionLimitReached)
                }

                val id = ids.newId()
                // A single clock reading is used for both timestamps, so a new row starts with
                // createdAt equal to updatedAt.
                val now = clock.now()
                dao.insert(
                    CallQuestionEntity(
                        id = id,
                        personId = personId,
                        text = t,
                        keep = keep,
                        createdAt = now,
                        updatedAt = now,
                    )
                )
                FamilyResult.Success(id)
            }
        } catch (_: SQLiteConstraintException) {
            // Any constraint violation raised while the transaction runs is reported as
            // PersonNotFound.
            FamilyResult.Failure(FamilyError.PersonNotFound)
        }
    }

    override suspend fun update(
        id: String,
        text: String?,
        keep: Boolean?,
    ): FamilyResult<Unit> {
        val t = text?.trim()
        // A null text means "leave unchanged", so only non-null text is validated.
        if (t != null && (t.isEmpty() || t.length > CallQuestionRepository.MAX_TEXT)) {
            return FamilyResult.Failure(FamilyError.CallQuestionTextInvalid)
        }

        return db.withTransaction {
            val current = dao.get(id)
                ?: return@withTransaction FamilyResult.Failure(FamilyError.CallQuestionNotFound)
            // Null arguments fall back to the stored values. For example, update(id, null, true)
            // keeps the text and sets keep. The timestamp is refreshed even when nothing else
            // changes.
            dao.update(
                id = id,
                text = t ?: current.text,
                keep = keep ?: current.keep,
                now = clock.now(),
            )
            FamilyResult.Success(Unit)
        }
    }

    override suspend fun delete(id: String) {
        dao.delete(id)
    }

    override suspend fun deleteIds(ids: Collection<String>) {
        // An empty collection skips the DAO call entirely.
        if (ids.isNotEmpty()) dao.deleteIds(ids.toList())
    }
}
