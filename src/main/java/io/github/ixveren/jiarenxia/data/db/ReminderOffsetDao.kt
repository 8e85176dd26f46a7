/*
 * Room access to reminder offsets, each tied to a reminder preference by preferenceId. Replacing a
 * preference's offsets takes deleteForPreference followed by insertAll, since insertAll only
 * overwrites rows whose primary key collides and leaves the rest.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ReminderOffsetDao {
    @Query("SELECT * FROM reminder_offset")
    fun observeAll(): Flow<List<ReminderOffsetEntity>>

    @Query("SELECT * FROM reminder_offset WHERE preferenceId = :preferenceId")
    suspend fun getForPreference(preferenceId: String): List<ReminderOffsetEntity>

    /**
     * REPLACE removes any existing row with the same primary key before inserting, so repeated
     * inserts never fail on conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<ReminderOffsetEntity>)

    @Query("DELETE FROM reminder_offset WHERE preferenceId = :preferenceId")
    suspend fun deleteForPreference(preferenceId: String)

    @Query("DELETE FROM reminder_offset")
    suspend fun deleteAll()

    @Query("SELECT * FROM reminder_offset")
    suspend fun getAll(): List<ReminderOffsetEntity>

    @Query("SELECT COUNT(*) FROM reminder_offset")
    suspend fun count(): Int

    /**
     * 观察指定人物生日偏好下的全部偏移（联表查询）。
     * 若该人物尚无生日偏好，返回空。
     */
    @Query(
        "SELECT o.* FROM reminder_offset o " +
                "WHERE o.preferenceId = (" +
                "SELECT p.id FROM reminder_preference p " +
                "WHERE p.personId = :personId " +
                "AND p.eventType = 'BIRTHDAY' " +
                "LIMIT 1)"
    )
    /**
     * The subquery takes one BIRTHDAY preference id via LIMIT 1; with none it yields NULL,
     * equality with NULL is never true, and the Flow emits an empty list.
     */
    fun observeBirthdayForPerson(personId: String): Flow<List<ReminderOffsetEntity>>
}
