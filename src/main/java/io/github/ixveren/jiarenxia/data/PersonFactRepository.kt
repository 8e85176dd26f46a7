/*
 * Declares storage for facts tied to one person: callers watch a person's facts as a Flow of lists
 * and change them by id, with add and update reporting through FamilyResult while delete returns
 * nothing.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.FactCategory
import io.github.ixveren.jiarenxia.core.model.PersonFact
import kotlinx.coroutines.flow.Flow

/** 谱主画像 fact 的存储抽象。 */
interface PersonFactRepository {
    fun observeForPerson(personId: String): Flow<List<PersonFact>>

    suspend fun update(id: String, label: String?, content: String): FamilyResult<Unit>

    suspend fun add(
        personId: String,
        category: FactCategory,
        label: String?,
        content: String,
    ): FamilyResult<Unit>

    suspend fun delete(id: String)
}
