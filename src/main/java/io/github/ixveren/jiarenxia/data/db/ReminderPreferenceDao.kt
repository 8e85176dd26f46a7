/*
 * Declares the queries on reminder_preferences: lookup by date, a per-person birthday view joined
 * through important_dates, insert and update, and bulk read, observe, count and delete.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ReminderPreferenceDao {
    /**
     * Returns null when the date has no preference. If several rows match, only one is returned.
     */
    @Query("SELECT * FROM reminder_preferences WHERE important_date_id = :dateId")
    suspend fun getForDate(dateId: String): ReminderPreferenceEntity?

    @Query(
        "SELECT p.* FROM reminder_preferences p " +
            "INNER JOIN important_dates d ON p.important_date_id = d.id " +
            "WHERE d.person_id = :personId AND d.type IN ('BIRTHDAY_SOLAR','BIRTHDAY_LUNAR')"
    )
    fun observeBirthdayPreferences(personId: String): Flow<List<ReminderPreferenceEntity>>

    /**
     * On an id clash, REPLACE removes the existing row and writes this one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ReminderPreferenceEntity)

    /**
     * Matches the row by primary key id. If no row has that id, nothing changes and no error is
     * raised.
     */
    @Update suspend fun update(entity: ReminderPreferenceEntity)

    @Query("SELECT * FROM reminder_preferences") suspend fun getAll(): List<ReminderPreferenceEntity>

    @Query("SELECT * FROM reminder_preferences")
    fun observeAll(): Flow<List<ReminderPreferenceEntity>>

    @Query("SELECT COUNT(*) FROM reminder_preferences") suspend fun count(): Int

    @Query("DELETE FROM reminder_preferences") suspend fun deleteAll()
}
