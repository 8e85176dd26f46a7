/*
 * Backs the override interface with the database's baby-celebration DAO, storing each kind as its
 * enum name and each date as an epoch day. Reads turn rows back into domain values and skip any
 * row whose kind string no longer matches an enum constant. Set chooses between delete and upsert
 * depending on whether a date is given.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BabyCelebration
import io.github.ixveren.jiarenxia.core.model.BabyCelebrationKind
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.BabyCelebrationEntity
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class BabyCelebrationRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
) : BabyCelebrationRepository {

    override fun observeAll(): Flow<List<BabyCelebration>> = db.babyCelebrationDao().observeAll().map { list ->
        list.mapNotNull { it.toDomainOrNull() }
    }

    /**
     * If two rows for this person share a kind, toMap keeps the last one.
     */
    override fun observeOverrides(personId: String): Flow<Map<BabyCelebrationKind, LocalDate>> =
        db.babyCelebrationDao().observeForPerson(personId).map { list ->
            list.mapNotNull { r ->
                // 未知的 kind 字符串直接跳过
                val kind = runCatching { BabyCelebrationKind.valueOf(r.kind) }.getOrNull()
                    ?: return@mapNotNull null
                // For example, epochDay 0 becomes 1970-01-01.
                kind to LocalDate.ofEpochDay(r.epochDay)
            }.toMap()
        }

    override suspend fun getAll(): List<BabyCelebration> =
        db.babyCelebrationDao().getAll().mapNotNull { it.toDomainOrNull() }

    override suspend fun set(personId: String, kind: BabyCelebrationKind, date: LocalDate?) {
        // A null date deletes the row by person and kind name instead of storing an empty value.
        if (date == null) {
            db.babyCelebrationDao().delete(personId, kind.name)
        } else {
            db.babyCelebrationDao().upsert(
                BabyCelebrationEntity(
                    personId = personId,
                    kind = kind.name,
                    epochDay = date.toEpochDay(),
                ),
            )
        }
    }

    /**
     * valueOf throws on an unknown name, and runCatching turns that into null so that mapNotNull
     * drops the row.
     */
    private fun BabyCelebrationEntity.toDomainOrNull(): BabyCelebration? {
        val k = runCatching { BabyCelebrationKind.valueOf(kind) }.getOrNull() ?: return null
        return BabyCelebration(personId = personId, kind = k, epochDay = epochDay)
    }
}
