/*
 * Stores and edits the facts recorded about a person, trimming and checking input before it writes
 * PersonFactEntity rows through the Room DAO. Reads go through observeForPerson, which maps each
 * emitted list of rows to models with toModel. add and update check content first, then do their
 * existence check and their write inside one database transaction. They report empty content, a
 * missing label, or a missing person or fact as FamilyResult failures. Ids come from the injected
 * generator, and times come from the injected clock in epoch milliseconds.
 */
package io.github.ixveren.jiarenxia.data

import android.database.sqlite.SQLiteConstraintException

import androidx.room.withTransaction

import io.github.ixveren.jiarenxia.core.model.FACT_CONTENT_MAX
import io.github.ixveren.jiarenxia.core.model.FACT_LABEL_MAX
import io.github.ixveren.jiarenxia.core.model.FactCategory
import io.github.ixveren.jiarenxia.core.model.PersonFact
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.PersonFactDao
import io.github.ixveren.jiarenxia.data.db.PersonFactEntity

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class PersonFactRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : PersonFactRepository {

    /**
     * The DAO is fetched from db on each access rather than kept in a field.
     */
    private val dao: PersonFactDao
        get() = db.personFactDao()

    override fun observeForPerson(personId: String): Flow<List<PersonFact>> =
        dao.observeForPerson(personId).map { rows -> rows.map { it.toModel() } }

    override suspend fun add(
        personId: String,
        category: FactCategory,
        label: String?,
        content: String,
    ): FamilyResult<Unit> {
        val normalizedContent = normalizeContent(content)
            ?: return FamilyResult.Failure(FamilyError.FactContentRequired)
        // Categories without needsLabel always store a null label. For categories with needsLabel,
        // a null or blank label fails with FactLabelRequired.
        val normalizedLabel = normalizeLabel(category, label)
            ?: if (category.needsLabel) return FamilyResult.Failure(FamilyError.FactLabelRequired) else null
        return try {
            db.withTransaction {
                // The person is looked up inside the same transaction as the insert, so the check
                // and the write see the same database state.
                db.personDao().getById(personId)
                    ?: return@withTransaction FamilyResult.Failure(FamilyError.PersonNotFound)
                val now = clock.now()
                dao.insert(
                    PersonFactEntity(
                        id = ids.newId(),
                        personId = personId,
                        category = category.name,
                        label = normalizedLabel,
                        content = normalizedContent,
                        recordedEpochDay = today(now).toEpochDay(),
                        createdAt = now,
                        updatedAt = now,
                    ),
                )
                FamilyResult.Success(Unit)
            }
        } catch (_: SQLiteConstraintException) {
            FamilyResult.Failure(FamilyError.PersonNotFound)
        }
    }

    override suspend fun update(id: String, label: String?, content: String): FamilyResult<Unit> {
        val normalizedContent = normalizeContent(content)
            ?: return FamilyResult.Failure(FamilyError.FactContentRequired)
        return db.withTransaction {
            val old = dao.getById(id)
                ?: return@withTransaction FamilyResult.Failure(FamilyError.FactNotFound)
            // The stored category cannot be changed here. An unknown stored name is treated as
            // CUSTOM, the same way toModel reads it.
            val category = runCatching { FactCategory.valueOf(old.category) }.getOrDefault(FactCategory.CUSTOM)
            val normalizedLabel = normalizeLabel(category, label)
                ?: if (category.needsLabel) return@withTransaction FamilyResult.Failure(FamilyError.FactLabelRequired) else null
            // If nothing changes after normalization, nothing is written, so updatedAt and
            // recordedEpochDay keep their old values.
            if (normalizedLabel == old.label && normalizedContent == old.content) {
                return@withTransaction FamilyResult.Success(Unit)
            }
            val now = clock.now()
            dao.update(
                old.copy(
                    label = normalizedLabel,
                    content = normalizedContent,
                    recordedEpochDay = today(now).toEpochDay(),
                    updatedAt = now,
                ),
            )
            FamilyResult.Success(Unit)
        }
    }

    override suspend fun delete(id: String) {
        dao.delete(id)
    }

    /**
     * The text is trimmed before it is cut, so the limit counts only kept characters. For example,
     * "  milk  " becomes "milk", and input that is all spaces becomes null.
     */
    private fun normalizeContent(content: String): String? =
        content.trim().take(FACT_CONTENT_MAX).takeIf(String::isNotEmpty)

    private fun normalizeLabel(category: FactCategory, label: String?): String? {
        if (!category.needsLabel) return null
        return label?.trim()?.take(FACT_LABEL_MAX)?.takeIf(String::isNotEmpty)
    }

    /**
     * The same instant can fall on different days in different time zones, so the day depends on
     * the device setting.
     */
    private fun today(now: Long): LocalDate =
        Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate()
}
