/*
 * Room queries for call_questions, where each row belongs to a person and every list query sorts
 * oldest created_at first. Room generates the bindings, so each :name in a query must match a
 * method parameter. Insert, upsert and upsertAll all use REPLACE, so writing an existing id
 * overwrites the whole row. The two update methods change fields in place and return the number of
 * rows matched, which lets a caller notice an id that no longer exists.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CallQuestionDao {
    @Query("SELECT * FROM call_questions ORDER BY created_at ASC")
    fun observeAll(): Flow<List<CallQuestionEntity>>

    @Query("SELECT * FROM call_questions ORDER BY created_at ASC")
    suspend fun getAll(): List<CallQuestionEntity>

    @Query("SELECT * FROM call_questions WHERE person_id = :personId ORDER BY created_at ASC")
    suspend fun getForPerson(personId: String): List<CallQuestionEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM call_questions WHERE id = :id")
    suspend fun get(id: String): CallQuestionEntity?

    @Query("SELECT COUNT(*) FROM call_questions WHERE person_id = :personId")
    suspend fun countForPerson(personId: String): Int

    @Query("SELECT * FROM call_questions WHERE person_id = :personId ORDER BY created_at ASC")
    fun observeForPerson(personId: String): Flow<List<CallQuestionEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CallQuestionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CallQuestionEntity)

    /**
     * Leaves person_id and created_at untouched; the caller supplies now for updated_at. Returns 0
     * when no row has that id.
     */
    @Query("UPDATE call_questions SET text = :text, keep = :keep, updated_at = :now WHERE id = :id")
    suspend fun update(id: String, text: String, keep: Boolean, now: Long): Int

    @Query("UPDATE call_questions SET keep = :keep, updated_at = :now WHERE id = :id")
    suspend fun updateKeep(id: String, keep: Boolean, now: Long): Int

    /**
     * Room expands :ids into one placeholder per element, so an empty list matches no rows.
     */
    @Query("DELETE FROM call_questions WHERE id IN (:ids)")
    suspend fun deleteIds(ids: List<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<CallQuestionEntity>)

    @Query("DELETE FROM call_questions WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM call_questions")
    suspend fun deleteAll()
}
