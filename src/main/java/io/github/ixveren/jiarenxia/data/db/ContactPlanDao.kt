/*
 * Declares Room queries for contact_plans: whole-table reads as a Flow or once, lookup and delete
 * by person_id, upserts, and clearing the table.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactPlanDao {

    @Query("SELECT * FROM contact_plans")
    fun observeAll(): Flow<List<ContactPlanEntity>>

    @Query("SELECT * FROM contact_plans")
    suspend fun getAll(): List<ContactPlanEntity>

    /**
     * Returns null when no plan has this person_id.
     */
    @Query("SELECT * FROM contact_plans WHERE person_id = :personId")
    suspend fun get(personId: String): ContactPlanEntity?

    @Upsert
    suspend fun upsert(entity: ContactPlanEntity)

    /**
     * Upsert updates rows whose key already exists instead of skipping them as ContactLogDao's
     * insertAll does.
     */
    @Upsert
    suspend fun insertAll(entities: List<ContactPlanEntity>)

    @Query("DELETE FROM contact_plans WHERE person_id = :personId")
    suspend fun delete(personId: String)

    @Query("DELETE FROM contact_plans")
    suspend fun deleteAll()
}
