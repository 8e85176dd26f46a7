package io.github.ixveren.jiarenxia.data

import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.CustomTitleEntity
import io.github.ixveren.jiarenxia.data.db.clearTables
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val avatarStorage: AvatarStorage,
    private val clock: TimeSource,
) : FamilyRepository {

    /** 事务内的业务失败：抛出以回滚，并在 guardWrite 中转回 [FamilyResult.Failure]。 */
    private class TxAbort(val error: FamilyError) : Exception()

    override suspend fun setAvatar(personId: String, source: Uri): FamilyResult<Unit> {
        val person = personDao.getById(personId) ?: return FamilyResult.Failure(FamilyError.PersonNotFound)
        val newRef = try {
            avatarStorage.import_(personId, source)
        } catch (e: Exception) {
            return FamilyResult.Failure(FamilyError.AvatarFailed)
        }
        /**
         * The new file exists before the row points to it; if the update fails it is deleted so no
         * unreferenced file remains.
         */
        try {
            personDao.updateAvatar(personId, newRef, clock.now())
        } catch (e: Exception) {
            avatarStorage.delete(newRef)
            return FamilyResult.Failure(FamilyError.AvatarFailed)
        }
        try {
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
        // The row is cleared before the file is deleted, so it never points at a removed file.
        personDao.updateAvatar(personId, null, clock.now())
        avatarStorage.delete(oldRef)
        return FamilyResult.Success(Unit)
    }

    /**
     * Re-emits whenever the self person or any title row changes.
     */
    override fun observeCustomTitles(): Flow<Map<String, String>> =
        combine(personDao.observeSelf(), customTitleDao.observeAll()) { self, rows ->
            rows.associate { it.targetId to titleFor(self?.id, it.aHoodTitle, it.bHoodTitle) }
        }

    override suspend fun setCustomTitle(targetId: String, title: String?): FamilyResult<Unit> {
        val t = title?.trim().orEmpty()
        return guardWrite {
            // 事务内记录的业务失败
            var error: FamilyError? = null
            // Business failures are stored in error and exit via return@withTransaction, so the
            // transaction still commits; only a thrown TxAbort rolls back.
            db.withTransaction {
                if (personDao.getById(targetId) == null) {
                    error = FamilyError.PersonNotFound
                    return@withTransaction
                }
                if (t.isEmpty()) {
                    // An empty or null title keeps the row with both slots null rather than
                    // deleting it.
                    customTitleDao.upsert(CustomTitleEntity(targetId, null, null))
                    return@withTransaction
                }
                // 本人不存在 → 回滚业务失败
                val self = personDao.observeSelf().first() ?: throw TxAbort(FamilyError.TitleNotAllowed)
                if (targetId == self.id) {
                    error = FamilyError.TitleNotAllowed
                    return@withTransaction
                }
                val gender = personDao.getById(targetId)?.gender
                // The string order of the two ids decides which slot holds the custom title; the
                // other slot gets the gender default, or null when gender is unknown.
                val abTarget = targetId < self.id
                val aHood = if (abTarget) t else gender?.defaultTitle()
                val bHood = if (abTarget) gender?.defaultTitle() else t
                customTitleDao.upsert(CustomTitleEntity(targetId, aHood, bHood))
            }
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    override suspend fun clearAllData() {
        db.withTransaction { db.clearTables() }
        avatarStorage.deleteAll()
    }

    // ── 内部 ────────────────────────────────────────────────────────────

    private suspend fun <T> guardWrite(
        phoneWrite: Boolean = false,
        block: suspend () -> FamilyResult<T>,
    ): FamilyResult<T> =
        try {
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
     * Trims and maps blank to null: " a " gives "a", "  " gives null.
     */
    private fun String?.cleanNote(): String? = this?.trim().orEmpty().ifBlank { null }
}
