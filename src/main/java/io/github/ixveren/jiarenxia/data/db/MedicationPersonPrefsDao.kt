/*
 * Room DAO for per-person medication preference rows, read either once through suspend calls or
 * continuously through Flows that Room re-emits whenever the table changes.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicationPersonPrefsDao {
    /**
     * REPLACE makes this insert act as an upsert: any existing row that clashes on a key is
     * removed and the new row written instead.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: MedicationPersonPrefsEntity)

    /**
     * Emits null while no row exists for the person, then the row once one is stored.
     */
    @Query("SELECT * FROM medication_person_prefs WHERE personId = :personId")
    fun observeForPerson(personId: String): Flow<MedicationPersonPrefsEntity?>

    @Query("SELECT * FROM medication_person_prefs WHERE personId = :personId")
    suspend fun get(personId: String): MedicationPersonPrefsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<MedicationPersonPrefsEntity>)

    @Query("SELECT * FROM medication_person_prefs")
    suspend fun getAll(): List<MedicationPersonPrefsEntity>

    @Query("SELECT * FROM medication_person_prefs")
    fun observeAll(): Flow<List<MedicationPersonPrefsEntity>>

    /**
     * Removes every row, so following it with upsertAll swaps in a whole new set.
     */
    @Query("DELETE FROM medication_person_prefs")
    suspend fun deleteAll()
}
