/*
 * Room queries for three tables: spouse_pairing and tap_device are each read and deleted only at
 * id 0, while tap_person_map is read, upserted and cleared as a whole.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface TapPairingDao {
    /**
     * Rows saved with any id other than 0 are never returned here or removed by deletePairing, so
     * callers must upsert with id 0.
     */
    @Query("SELECT * FROM spouse_pairing WHERE id = 0")
    suspend fun getPairing(): SpousePairingEntity?

    @Upsert suspend fun upsertPairing(e: SpousePairingEntity)

    @Query("DELETE FROM spouse_pairing WHERE id = 0")
    suspend fun deletePairing()

    @Query("SELECT * FROM tap_person_map")
    suspend fun getMap(): List<TapPersonMapEntity>

    @Upsert suspend fun upsertMap(entries: List<TapPersonMapEntity>)

    @Query("DELETE FROM tap_person_map")
    suspend fun clearMap()

    @Query("SELECT * FROM tap_device WHERE id = 0")
    suspend fun getDevice(): TapDeviceEntity?

    @Upsert suspend fun upsertDevice(e: TapDeviceEntity)

    @Query("DELETE FROM tap_device WHERE id = 0")
    suspend fun deleteDevice()
}
