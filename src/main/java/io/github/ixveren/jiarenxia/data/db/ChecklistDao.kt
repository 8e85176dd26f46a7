/*
 * Room queries for checklists, which are looked up either by id or by pregnancy_id and kind. Every
 * write uses REPLACE, so storing an entity whose id already exists overwrites it. The whole-table
 * lists run oldest updated_at first, while getAllForPregnancy sorts by kind.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChecklistDao {
    /**
     * Emits null while no checklist matches the pair, then the row once one is written. If several
     * rows match, only the first is returned.
     */
    @Query("SELECT * FROM checklists WHERE pregnancy_id = :pregnancyId AND kind = :kind")
    fun observeForPregnancy(pregnancyId: String, kind: String): Flow<ChecklistEntity?>

    @Query("SELECT * FROM checklists WHERE pregnancy_id = :pregnancyId AND kind = :kind")
    suspend fun getForPregnancy(pregnancyId: String, kind: String): ChecklistEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ChecklistEntity)

    @Query("SELECT * FROM checklists ORDER BY updated_at ASC")
    suspend fun getAll(): List<ChecklistEntity>

    @Query("SELECT * FROM checklists ORDER BY updated_at ASC")
    fun observeAll(): Flow<List<ChecklistEntity>>

    @Query("SELECT * FROM checklists WHERE pregnancy_id = :pregnancyId ORDER BY kind ASC")
    suspend fun getAllForPregnancy(pregnancyId: String): List<ChecklistEntity>

    @Query("SELECT * FROM checklists WHERE id = :id")
    suspend fun get(id: String): ChecklistEntity?

    @Query("SELECT * FROM checklists WHERE id = :id")
    fun observe(id: String): Flow<ChecklistEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<ChecklistEntity>)

    @Query("DELETE FROM checklists WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Removes only the birth_bag checklists of that pregnancy and leaves its other kinds in place.
     */
    @Query("DELETE FROM checklists WHERE kind = 'birth_bag' AND pregnancy_id = :pregnancyId")
    suspend fun deleteBirthBagsForPregnancy(pregnancyId: String)

    @Query("DELETE FROM checklists")
    suspend fun deleteAll()
}
