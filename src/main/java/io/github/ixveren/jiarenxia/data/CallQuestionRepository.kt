/*
 * Contract for a per-person question store: reads come as Flow lists or a one-shot suspend list,
 * while add and update return FamilyResult.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import kotlinx.coroutines.flow.Flow

/**
 * 关心问题题库仓库。题面 [MAX_TEXT] 字、每人 [MAX_PER_PERSON] 条封顶。
 */
interface CallQuestionRepository {
    fun observeAll(): Flow<List<CallQuestionEntity>>
    fun observeForPerson(personId: String): Flow<List<CallQuestionEntity>>
    /**
     * Suspend snapshot read, unlike the Flow returned by observeForPerson.
     */
    suspend fun getForPerson(personId: String): List<CallQuestionEntity>

    suspend fun add(personId: String, text: String, keep: Boolean): FamilyResult<String>
    /** 改题面；[keep] 可为 null。 */
    suspend fun update(id: String, text: String?, keep: Boolean?): FamilyResult<Unit>
    suspend fun delete(id: String)

    /** 按 id 批量删除题目。 */
    suspend fun deleteIds(ids: Collection<String>)

    /**
     * Compile-time constants, readable without an instance of the repository.
     */
    companion object {
        /** 题面字数上限。 */
        const val MAX_TEXT: Int = 40

        /** 每人题库数上限。 */
        const val MAX_PER_PERSON: Int = 10
    }
}
