/*
 * Declares the operations for creating, re-dating, ending, deleting and observing pregnancies, and
 * for recording births that link babies to a pregnancy. Mutations are suspend functions that
 * report their outcome through FamilyResult. Reads return Flows of lists or a single nullable
 * value. Date-dependent operations take today from the caller.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Pregnancy
import kotlinx.coroutines.flow.Flow
import java.time.LocalDate

interface PregnancyRepository {
    /**
     * Returns the new pregnancy's id on success; lmp may be null.
     */
    suspend fun create(
        personId: String,
        due: LocalDate,
        lmp: LocalDate?,
        today: LocalDate,
    ): FamilyResult<String>

    /**
     * Unlike delete, end takes today, so ending depends on the date the caller supplies.
     */
    suspend fun end(id: String, today: LocalDate): FamilyResult<Unit>

    suspend fun delete(id: String): FamilyResult<Unit>

    fun observeActive(): Flow<List<Pregnancy>>

    fun observeForPerson(personId: String): Flow<List<Pregnancy>>

    /**
     * The result is nullable, so callers must handle an unknown id.
     */
    suspend fun get(id: String): Pregnancy?

    suspend fun updateDates(
        id: String,
        due: LocalDate,
        lmp: LocalDate?,
        today: LocalDate,
    ): FamilyResult<Unit>

    /** 已关联宝宝的 id 集合流。 */
    fun observeLinkedBabyIds(): Flow<Set<String>>

    /** 记录出生：关联宝宝并写 parent_child。 */
    suspend fun recordBirth(
        pregnancyId: String,
        babies: List<BirthBaby>,
        otherParentId: String?,
        append: Boolean,
        today: LocalDate,
    ): FamilyResult<io.github.ixveren.jiarenxia.data.BirthResult>
}
