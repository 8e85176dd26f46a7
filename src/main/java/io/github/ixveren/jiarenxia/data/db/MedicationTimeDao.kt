/*
 * Declares Room queries on medication_times. Rows can be read for all medications or for one
 * medication id, either once through suspend calls or as Flows that emit again when the table
 * changes. Rows can be deleted for one medication or all at once, and inserted in bulk.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicationTimeDao {
    @Query("SELECT * FROM medication_times")
    suspend fun getAll(): List<MedicationTimeEntity>

    @Query("SELECT * FROM medication_times WHERE medication_id = :medicationId")
    fun observeForMedication(medicationId: String): Flow<List<MedicationTimeEntity>>

    /**
     * REPLACE deletes any existing row with a conflicting key before inserting, so inserting the
     * same key again overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<MedicationTimeEntity>)

    @Query("DELETE FROM medication_times WHERE medication_id = :medicationId")
    suspend fun deleteForMedication(medicationId: String)

    @Query("DELETE FROM medication_times")
    suspend fun deleteAll()

    @Query("SELECT * FROM medication_times")
    fun observeAll(): Flow<List<MedicationTimeEntity>>

    @Query("SELECT * FROM medication_times WHERE medication_id = :medicationId")
    suspend fun getForMedication(medicationId: String): List<MedicationTimeEntity>
}
