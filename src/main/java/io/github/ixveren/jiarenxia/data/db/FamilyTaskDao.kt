/*
 * Room DAO for family_tasks, offering reactive Flow queries and one-shot suspend reads, each also
 * available joined with offsets through FamilyTaskWithOffsets. Tasks are reached by id, by
 * primary_person_id or by pregnancy_id, and the per-person and per-pregnancy lists are ordered by
 * created_at ascending. Writes cover a single upsert, a batch insert, targeted and full deletes,
 * and a bulk status change that archives the unfinished tasks of a pregnancy.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface FamilyTaskDao {
    @Query("SELECT * FROM family_tasks WHERE primary_person_id = :personId ORDER BY created_at ASC")
    fun observeForPerson(personId: String): Flow<List<FamilyTaskEntity>>

    @Transaction
    @Query("SELECT * FROM family_tasks WHERE primary_person_id = :personId ORDER BY created_at ASC")
    fun observeForPersonWithOffsets(personId: String): Flow<List<FamilyTaskWithOffsets>>

    @Query("SELECT * FROM family_tasks")
    fun observeAll(): Flow<List<FamilyTaskEntity>>

    @Transaction
    @Query("SELECT * FROM family_tasks")
    fun observeAllWithOffsets(): Flow<List<FamilyTaskWithOffsets>>

    @Transaction
    @Query("SELECT * FROM family_tasks WHERE pregnancy_id = :pregnancyId ORDER BY created_at ASC")
    fun observeForPregnancyWithOffsets(pregnancyId: String): Flow<List<FamilyTaskWithOffsets>>

    @Query("SELECT * FROM family_tasks WHERE id = :id")
    suspend fun get(id: String): FamilyTaskEntity?

    @Transaction
    @Query("SELECT * FROM family_tasks WHERE id = :id")
    suspend fun getWithOffsets(id: String): FamilyTaskWithOffsets?

    @Transaction
    @Query("SELECT * FROM family_tasks")
    suspend fun getAllWithOffsets(): List<FamilyTaskWithOffsets>

    @Query("SELECT * FROM family_tasks")
    suspend fun getAll(): List<FamilyTaskEntity>

    @Upsert
    suspend fun upsert(entity: FamilyTaskEntity)

    /**
     * ABORT makes an existing id fail the call instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(entities: List<FamilyTaskEntity>)

    @Query("DELETE FROM family_tasks WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM family_tasks WHERE pregnancy_id = :pregnancyId")
    suspend fun deleteForPregnancy(pregnancyId: String)

    @Query("SELECT COUNT(*) FROM family_tasks")
    suspend fun count(): Int

    @Query("DELETE FROM family_tasks")
    suspend fun deleteAll()

    /** 将该孕期下未完成的任务归档 */
    @Query(
        "UPDATE family_tasks SET status = 'ARCHIVED', final = 1, " +
            "updated_at = :updatedAt WHERE pregnancy_id = :pregnancyId AND status != 'DONE'",
    )
    /**
     * Rows already DONE are left alone. Rows already ARCHIVED still match and only get the new
     * updated_at, and final is set to 1 on every matched row.
     */
    suspend fun archiveUnfinishedForPregnancy(pregnancyId: String, updatedAt: Long)
}
