/*
 * Declares Room access to persons: single-row insert, update and delete, lookups by id or self
 * flag, Flow observers that re-emit on table changes, and a count.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PersonDao {
    /**
     * Under Room's default conflict strategy, inserting an existing id aborts and throws.
     */
    @Insert
    suspend fun insert(entity: PersonEntity)

    /**
     * Matches by primary key; an absent id updates nothing.
     */
    @Update
    suspend fun update(entity: PersonEntity)

    @Query("DELETE FROM persons WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM persons ORDER BY created_at ASC")
    suspend fun getAll(): List<PersonEntity>

    @Query("SELECT * FROM persons WHERE id = :id")
    suspend fun getById(id: String): PersonEntity?

    @Query("SELECT * FROM persons WHERE is_self = 1 LIMIT 1")
    suspend fun getSelf(): PersonEntity?

    @Query("SELECT * FROM persons WHERE is_self = 1 LIMIT 1")
    fun observeSelf(): Flow<PersonEntity?>

    @Query("SELECT * FROM persons ORDER BY created_at ASC")
    fun observeAll(): Flow<List<PersonEntity>>

    @Query("SELECT * FROM persons WHERE id = :id LIMIT 1")
    fun observeById(id: String): Flow<PersonEntity?>

    /**
     * Returns the count of changed rows, so 0 means the id was not found; a null path stores NULL.
     */
    @Query("UPDATE persons SET avatar_path = :path, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateAvatar(id: String, path: String?, updatedAt: Long): Int

    @Query("DELETE FROM persons")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM persons")
    suspend fun count(): Int
}
