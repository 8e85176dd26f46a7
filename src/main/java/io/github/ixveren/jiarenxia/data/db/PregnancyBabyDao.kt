/*
 * Reads and writes the pregnancy_babies link rows. It has a bulk insert, deletes per pregnancy or
 * for the whole table, and lookups from either side of the link.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PregnancyBabyDao {
    /**
     * The generated code writes the whole list in one transaction, so a pair already stored aborts
     * the call and none of its rows are kept.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(entities: List<PregnancyBabyEntity>)

    // 按孕期 id 删除该孕期的所有关联。
    @Query("DELETE FROM pregnancy_babies WHERE pregnancy_id = :pregnancyId")
    suspend fun deleteForPregnancy(pregnancyId: String)

    @Query("SELECT * FROM pregnancy_babies WHERE pregnancy_id = :pregnancyId")
    suspend fun getForPregnancy(pregnancyId: String): List<PregnancyBabyEntity>

    /**
     * The key only forbids repeating a pair, so one baby may be linked to several pregnancies and
     * get several rows back.
     */
    @Query("SELECT * FROM pregnancy_babies WHERE baby_person_id = :babyPersonId")
    suspend fun getForBaby(babyPersonId: String): List<PregnancyBabyEntity>

    @Query("SELECT * FROM pregnancy_babies")
    suspend fun getAll(): List<PregnancyBabyEntity>

    /**
     * Emits a fresh list each time pregnancy_babies changes.
     */
    @Query("SELECT * FROM pregnancy_babies")
    fun observeAll(): Flow<List<PregnancyBabyEntity>>

    @Query("DELETE FROM pregnancy_babies")
    suspend fun deleteAll()
}
