package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FamilyTaskOffsetDao {
    /**
     * Rows are returned in plan-date order, so the largest days_before comes first. An unknown
     * taskId gives an empty list.
     */
    @Query("SELECT * FROM family_task_offsets WHERE task_id = :taskId ORDER BY days_before DESC")
    suspend fun getForTask(taskId: String): List<FamilyTaskOffsetEntity>

    /**
     * The Flow emits the whole table again on every change, ordered by task_id, then plan date.
     */
    @Query("SELECT * FROM family_task_offsets ORDER BY task_id, days_before DESC")
    fun observeAll(): Flow<List<FamilyTaskOffsetEntity>>

    /**
     * Without ORDER BY, row order is unspecified.
     */
    @Query("SELECT * FROM family_task_offsets")
    suspend fun getAll(): List<FamilyTaskOffsetEntity>

    @Insert
    suspend fun insertAll(entities: List<FamilyTaskOffsetEntity>)

    @Query("DELETE FROM family_task_offsets")
    suspend fun deleteAll()

    @Query("DELETE FROM family_task_offsets WHERE task_id = :taskId")
    suspend fun deleteForTask(taskId: String)
}
