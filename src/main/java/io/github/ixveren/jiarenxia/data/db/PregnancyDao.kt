/*
 * Stores pregnancy records for each person and returns them as one-shot lists or Flows. They can
 * be filtered by person or by the isActive flag, or left unfiltered.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PregnancyDao {
    /**
     * ABORT fails the insert on any conflicting row instead of overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(entities: List<PregnancyEntity>)

    /**
     * REPLACE deletes the conflicting row before inserting, so its pregnancy_babies rows go too
     * through their cascade.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PregnancyEntity)

    // 按父人物的孕期列表：按 lmpDate 降序，最近一次怀孕在前。
    @Query("SELECT * FROM pregnancy WHERE person_id = :personId ORDER BY lmpDate DESC")
    fun observeForPerson(personId: String): Flow<List<PregnancyEntity>>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM pregnancy WHERE id = :id")
    suspend fun get(id: String): PregnancyEntity?

    @Query("DELETE FROM pregnancy WHERE id = :id")
    suspend fun delete(id: String)

    // 全库孕期列表，按父人物分组、按 lmpDate 降序。
    @Query("SELECT * FROM pregnancy ORDER BY person_id, lmpDate DESC")
    suspend fun getAll(): List<PregnancyEntity>

    // 全局进行中（isActive）孕期的 Flow。
    @Query("SELECT * FROM pregnancy WHERE isActive = 1")
    fun observeActive(): Flow<List<PregnancyEntity>>

    // 当前进行中的孕期。
    @Query("SELECT * FROM pregnancy WHERE isActive = 1")
    suspend fun getActive(): List<PregnancyEntity>

    /**
     * Also empties pregnancy_babies through its cascade on pregnancy_id.
     */
    @Query("DELETE FROM pregnancy")
    suspend fun deleteAll()

    // 全局（不分人）孕期 Flow，与 observeForPerson 互补；按 lmpDate 降序，使发射顺序确定。
    @Query("SELECT * FROM pregnancy ORDER BY lmpDate DESC")
    fun observeAll(): Flow<List<PregnancyEntity>>
}
