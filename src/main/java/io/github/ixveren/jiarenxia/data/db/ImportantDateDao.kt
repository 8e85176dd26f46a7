/*
 * Room access to important_dates: an insert that aborts on a duplicate id, update,
 * calendar-ordered reads as Flow or one-shot lists, lookups by id or by person and type, birthday
 * queries with per-person overloads, deletes and a row count.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ImportantDateDao {
    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    suspend fun insert(entity: ImportantDateEntity)

    @Update
    suspend fun update(entity: ImportantDateEntity)

    /**
     * Sorts by month, then day, then type, with year ignored, so a 3/5 date comes before a 12/1
     * date whatever their years; Flow variants re-emit when the table changes.
     */
    @Query("SELECT * FROM important_dates ORDER BY month, day, type")
    fun observeAllDates(): Flow<List<ImportantDateEntity>>

    @Query("SELECT * FROM important_dates ORDER BY month, day, type")
    suspend fun getAllDates(): List<ImportantDateEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM important_dates WHERE id = :id")
    suspend fun getById(id: String): ImportantDateEntity?

    @Query("SELECT * FROM important_dates WHERE type = :type AND personId = :personId")
    suspend fun getByPersonAndType(personId: String, type: String): ImportantDateEntity?

    @Query("SELECT * FROM important_dates WHERE type = 'BIRTHDAY' ORDER BY month, day")
    fun observeBirthdays(): Flow<List<ImportantDateEntity>>

    /**
     * Birthdays are the rows of type BIRTHDAY_SOLAR or BIRTHDAY_LUNAR; the impl binds both from
     * ImportantDateType, so these queries return either calendar's birthday.
     */
    @Query("SELECT * FROM important_dates WHERE type = 'BIRTHDAY' ORDER BY month, day")
    suspend fun getBirthdays(): List<ImportantDateEntity>

    @Query("SELECT * FROM important_dates WHERE type = 'BIRTHDAY' AND personId = :personId ORDER BY month, day")
    fun observeBirthdays(personId: String): Flow<List<ImportantDateEntity>>

    @Query("SELECT * FROM important_dates WHERE type = 'BIRTHDAY' AND personId = :personId ORDER BY month, day")
    suspend fun getBirthdays(personId: String): List<ImportantDateEntity>

    /**
     * Deletes every row matching both the person and the type, and does nothing when none match.
     */
    @Query("DELETE FROM important_dates WHERE type = :type AND personId = :personId")
    suspend fun deleteByPersonAndType(personId: String, type: String)

    @Query("DELETE FROM important_dates")
    suspend fun deleteAll()

    /**
     * Returns 0 on an empty table.
     */
    @Query("SELECT COUNT(*) FROM important_dates")
    suspend fun count(): Int
}
