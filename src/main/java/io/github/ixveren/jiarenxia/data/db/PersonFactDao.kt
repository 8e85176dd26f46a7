/*
 * Declares the Room operations on the person_facts table. Inserts of one row or a batch abort on
 * conflict, and rows can be updated in full, fetched by id, read all at once or deleted. One
 * person's facts can also be watched as a Flow ordered by creation time.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PersonFactDao {
    /**
     * ABORT makes a conflicting row throw instead of overwriting the row already stored.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: PersonFactEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(entities: List<PersonFactEntity>)

    @Update
    suspend fun update(entity: PersonFactEntity)

    @Query("SELECT * FROM person_facts WHERE id = :id")
    suspend fun getById(id: String): PersonFactEntity?

    @Query("SELECT * FROM person_facts WHERE person_id = :personId ORDER BY created_at, id")
    fun observeForPerson(personId: String): Flow<List<PersonFactEntity>>

    @Query("SELECT * FROM person_facts")
    suspend fun getAll(): List<PersonFactEntity>

    @Query("DELETE FROM person_facts WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM person_facts")
    suspend fun deleteAll()
}
