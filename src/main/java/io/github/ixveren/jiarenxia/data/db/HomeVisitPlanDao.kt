/*
 * Room access to home_visit_plans: reactive and one-shot reads ordered oldest first by createdAt,
 * lookup by id, insert, update and deletes.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface HomeVisitPlanDao {
    @Query("SELECT * FROM home_visit_plans ORDER BY createdAt ASC")
    fun observeAll(): Flow<List<HomeVisitPlanEntity>>

    @Query("SELECT * FROM home_visit_plans ORDER BY createdAt ASC")
    suspend fun getAll(): List<HomeVisitPlanEntity>

    /**
     * Returns null when no plan has that id.
     */
    @Query("SELECT * FROM home_visit_plans WHERE id = :id")
    suspend fun get(id: String): HomeVisitPlanEntity?

    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    suspend fun insert(entity: HomeVisitPlanEntity)

    @Update
    suspend fun update(entity: HomeVisitPlanEntity)

    /**
     * Member rows in home_visit_members for this plan go with it through their CASCADE foreign
     * key.
     */
    @Query("DELETE FROM home_visit_plans WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM home_visit_plans")
    suspend fun deleteAll()
}
