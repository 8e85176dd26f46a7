package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FamilyTaskOffsetDao {
    /**
     * Rows are returned in plan_date order. An unknown taskId gives an empty list.
     */
    @Query("SELECT * FROM family_task_offsets WHERE task_id = :taskId ORDER BY plan_date")
    suspend fun getForTask(taskId: String): List<FamilyTaskOffsetEntity>

    /**
     * The Flow emits the whole table again on every change, ordered by task_id, then plan_date.
     */
    @Query("SELECT * FROM family_task_offsets ORDER BY task_id, plan_date")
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
