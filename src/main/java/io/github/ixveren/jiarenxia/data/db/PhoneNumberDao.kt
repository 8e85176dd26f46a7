/*
 * Room generates the SQL access code for the phone_numbers table from this interface. Each Flow
 * query re-emits its result whenever that table changes. The per-person queries sort by createdAt
 * ascending, while the whole-table queries set no order.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PhoneNumberDao {
    @Query("SELECT * FROM phone_numbers WHERE personId = :personId ORDER BY createdAt ASC")
    fun observeForPerson(personId: String): Flow<List<PhoneNumberEntity>>

    @Query("SELECT * FROM phone_numbers WHERE personId = :personId ORDER BY createdAt ASC")
    suspend fun getForPerson(personId: String): List<PhoneNumberEntity>

    @Query("SELECT * FROM phone_numbers")
    suspend fun getAll(): List<PhoneNumberEntity>

    @Query("SELECT * FROM phone_numbers")
    fun observeAll(): Flow<List<PhoneNumberEntity>>

    /**
     * Uses Room's default ABORT conflict strategy, so inserting an id that already exists throws
     * instead of replacing the row.
     */
    @Insert
    suspend fun insert(entity: PhoneNumberEntity)

    /**
     * Matches the row by primary key; an entity whose id has no row changes nothing.
     */
    @Update
    suspend fun update(entity: PhoneNumberEntity)

    /**
     * Room expands the list into one bound parameter per id.
     */
    @Query("DELETE FROM phone_numbers WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    @Query("SELECT COUNT(*) FROM phone_numbers")
    suspend fun count(): Int

    @Query("DELETE FROM phone_numbers")
    suspend fun deleteAll()
}
