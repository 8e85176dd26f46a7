/*
 * Room access to medications: reactive and one-shot reads, upserts, deletes, and stop/resume
 * updates that report how many rows changed.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicationDao {
    @Query("SELECT * FROM medications")
    fun observeAll(): Flow<List<MedicationEntity>>

    /**
     * Rows with a reminderTime come first in ascending order and rows without one come last, with
     * ties broken by createdAt; getForPerson sorts by createdAt only.
     */
    @Query("SELECT * FROM medications WHERE personId = :personId ORDER BY CASE WHEN reminderTime IS NULL THEN 1 ELSE 0 END, reminderTime, createdAt")
    fun observeForPerson(personId: String): Flow<List<MedicationEntity>>

    @Query("SELECT * FROM medications WHERE id = :id")
    suspend fun get(id: String): MedicationEntity?

    @Query("SELECT * FROM medications")
    suspend fun getAll(): List<MedicationEntity>

    @Query("SELECT * FROM medications WHERE personId = :personId ORDER BY createdAt")
    suspend fun getForPerson(personId: String): List<MedicationEntity>

    /**
     * REPLACE swaps out any existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: MedicationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<MedicationEntity>)

    @Query("DELETE FROM medications WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM medications")
    suspend fun deleteAll()

    /**
     * Only touches rows not yet stopped, so it returns 0 when the id is missing or already
     * stopped, keeping the first stoppedDay.
     */
    @Query("UPDATE medications SET stoppedDay = :stoppedDay, updatedAt = :now WHERE id = :id AND stoppedDay IS NULL")
    suspend fun markStopped(id: String, stoppedDay: Long, now: Long): Int

    /**
     * The inverse of markStopped: it returns 0 when the id is missing or not stopped.
     */
    @Query("UPDATE medications SET stoppedDay = NULL, updatedAt = :now WHERE id = :id AND stoppedDay IS NOT NULL")
    suspend fun clearStopped(id: String, now: Long): Int
}
