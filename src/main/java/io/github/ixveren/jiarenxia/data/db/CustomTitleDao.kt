/*
 * Room DAO over custom_titles, where each row holds the title an observer person uses for a target
 * person. Lookups and deletes match the observer/target pair, while upsert matches the id primary
 * key.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomTitleDao {
    /**
     * Rows are matched on id, so a new id for an existing pair adds a second row.
     */
    @Upsert
    suspend fun upsert(entity: CustomTitleEntity)

    @Query("SELECT * FROM custom_titles WHERE observer_person_id = :observerId AND target_person_id = :targetId")
    suspend fun getForPair(observerId: String, targetId: String): CustomTitleEntity?

    @Query("SELECT * FROM custom_titles")
    fun observeAll(): Flow<List<CustomTitleEntity>>

    @Query("SELECT * FROM custom_titles")
    suspend fun getAll(): List<CustomTitleEntity>

    @Query("DELETE FROM custom_titles WHERE observer_person_id = :observerId AND target_person_id = :targetId")
    suspend fun delete(observerId: String, targetId: String)

    @Query("SELECT COUNT(*) FROM custom_titles")
    suspend fun count(): Int

    @Query("DELETE FROM custom_titles")
    suspend fun deleteAll()
}
