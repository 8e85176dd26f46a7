/*
 * Room DAO over the checklist_items table. It reads items for one checklist or for all of them,
 * observes the whole table as a Flow, inserts and updates items, sets or clears their task links,
 * and deletes items by id, by checklist or all at once. Suspend calls run once, while the Flow
 * query emits again after writes.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChecklistItemDao {
    /**
     * Items come back grouped by groupName and ordered by sortOrder within each group. An unknown
     * checklistId yields an empty list.
     */
    @Query("SELECT * FROM checklist_items WHERE checklistId = :checklistId ORDER BY groupName, sortOrder")
    suspend fun getForChecklist(checklistId: String): List<ChecklistItemEntity>

    /**
     * Sorting by checklistId first keeps each checklist's items together, in the same group and
     * sort order as getForChecklist.
     */
    @Query("SELECT * FROM checklist_items ORDER BY checklistId, groupName, sortOrder")
    suspend fun getAll(): List<ChecklistItemEntity>

    /**
     * Unlike getAll, this applies no ORDER BY. Room emits the full list again whenever
     * checklist_items changes.
     */
    @Query("SELECT * FROM checklist_items")
    fun observeAll(): Flow<List<ChecklistItemEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM checklist_items WHERE id = :id")
    suspend fun get(id: String): ChecklistItemEntity?

    @Query("SELECT MAX(sortOrder) FROM checklist_items WHERE checklistId = :checklistId AND groupName = :groupName")
    suspend fun maxSortOrder(checklistId: String, groupName: String): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ChecklistItemEntity)

    /**
     * With IGNORE, a row whose id already exists is kept unchanged, whereas upsert replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(entities: List<ChecklistItemEntity>)

    /** Links (or clears) the task created from this item. */
    @Query("UPDATE checklist_items SET taskId = :taskId, updatedAt = :now WHERE id = :id")
    suspend fun updateTaskId(id: String, taskId: String?, now: Long)

    /** Clears the link on every item pointing at the given task. */
    @Query("UPDATE checklist_items SET taskId = NULL, updatedAt = :now WHERE taskId = :taskId")
    suspend fun clearTaskId(taskId: String, now: Long)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM checklist_items WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Only the items are removed, and the checklist row itself stays.
     */
    @Query("DELETE FROM checklist_items WHERE checklistId = :checklistId")
    suspend fun deleteForChecklist(checklistId: String)

    /**
     * Removes the items of every checklist.
     */
    @Query("DELETE FROM checklist_items")
    suspend fun deleteAll()
}
