/*
 * Room DAO over the contact_logs table. It inserts single logs, replacing any row with the same
 * id, or batches, skipping ids that already exist. It reads or observes every log oldest first by
 * at_millis, and gives per-person queries newest first. Rows are deleted one by one or all
 * together.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactLogDao {
    /**
     * REPLACE means a log with an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ContactLogEntity)

    /**
     * A one-shot read, oldest contact first.
     */
    @Query("SELECT * FROM contact_logs ORDER BY at_millis")
    suspend fun getAll(): List<ContactLogEntity>

    /**
     * Same order as getAll, but it emits again whenever contact_logs changes.
     */
    @Query("SELECT * FROM contact_logs ORDER BY at_millis")
    fun observeAll(): Flow<List<ContactLogEntity>>

    /**
     * Newest contact first.
     */
    @Query("SELECT * FROM contact_logs WHERE person_id = :personId ORDER BY at_millis DESC")
    fun observeForPerson(personId: String): Flow<List<ContactLogEntity>>

    /**
     * The first row of observeForPerson. Returns null when the person has no logs.
     */
    @Query("SELECT * FROM contact_logs WHERE person_id = :personId ORDER BY at_millis DESC LIMIT 1")
    suspend fun latestForPerson(personId: String): ContactLogEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(entities: List<ContactLogEntity>)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM contact_logs WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Empties the table for every person.
     */
    @Query("DELETE FROM contact_logs")
    suspend fun deleteAll()
}
