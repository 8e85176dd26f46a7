/*
 * Declares the queries on home_visit_members: a batch insert, all rows as a list or as a Flow, and
 * a lookup and a delete filtered by plan_id, where :planId binds the method argument.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HomeVisitMemberDao {
    @Insert
    suspend fun insertAll(entities: List<HomeVisitMemberEntity>)

    @Query("SELECT * FROM home_visit_members")
    fun observeAll(): Flow<List<HomeVisitMemberEntity>>

    @Query("SELECT * FROM home_visit_members")
    suspend fun getAll(): List<HomeVisitMemberEntity>

    @Query("SELECT * FROM home_visit_members WHERE plan_id = :planId")
    suspend fun getForPlan(planId: String): List<HomeVisitMemberEntity>

    @Query("DELETE FROM home_visit_members WHERE plan_id = :planId")
    suspend fun deleteForPlan(planId: String)

    @Query("DELETE FROM home_visit_members")
    suspend fun deleteAll()
}
