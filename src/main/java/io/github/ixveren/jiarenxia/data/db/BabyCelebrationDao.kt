/*
 * Reads and writes baby_celebrations rows, which are keyed in queries by a person and a
 * celebration kind. It offers one-shot suspend snapshots alongside Flow variants, which Room
 * re-emits whenever the table changes.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BabyCelebrationDao {
    /**
     * Rows come back sorted by kind, so callers get a stable order for one person.
     */
    @Query("SELECT * FROM baby_celebrations WHERE personId = :personId ORDER BY kind")
    suspend fun getForPerson(personId: String): List<BabyCelebrationEntity>

    @Query("SELECT * FROM baby_celebrations WHERE personId = :personId ORDER BY kind")
    fun observeForPerson(personId: String): Flow<List<BabyCelebrationEntity>>

    /** Snapshot of all rows. */
    @Query("SELECT * FROM baby_celebrations")
    suspend fun getAll(): List<BabyCelebrationEntity>

    /** Observes changes to all rows. */
    @Query("SELECT * FROM baby_celebrations")
    fun observeAll(): Flow<List<BabyCelebrationEntity>>

    /**
     * With REPLACE, a row that clashes on a unique key is deleted and then reinserted, so a second
     * upsert for the same key overwrites the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: BabyCelebrationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<BabyCelebrationEntity>)

    /**
     * Only the single person-and-kind pair is removed, and no row matching is not an error.
     */
    @Query("DELETE FROM baby_celebrations WHERE personId = :personId AND kind = :kind")
    suspend fun delete(personId: String, kind: String)

    @Query("DELETE FROM baby_celebrations")
    suspend fun deleteAll()
}
