/*
 * Room data-access interface for the relationship table: the Flow methods re-emit their query
 * result whenever Room sees the table change, and the suspend methods read or write once. Lookups
 * by person match either endpoint, the PARENT_CHILD queries pick a side by direction, and the
 * SPOUSE queries ignore direction. insert aborts on a duplicate id rather than overwriting, so
 * each new row needs a fresh id, while updateAgeOrder changes only the age order and the timestamp
 * of an existing row.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import kotlinx.coroutines.flow.Flow

@Dao
interface RelationshipDao {
    @Query("SELECT * FROM relationship")
    fun observeAll(): Flow<List<RelationshipEntity>>

    /**
     * Matches the person on either side, so each returned row must be checked to see which end is
     * the other person.
     */
    @Query("SELECT * FROM relationship WHERE sourcePersonId = :personId OR targetPersonId = :personId")
    fun observeForPerson(personId: String): Flow<List<RelationshipEntity>>

    @Query("SELECT * FROM relationship")
    suspend fun getAll(): List<RelationshipEntity>

    @Query("SELECT * FROM relationship WHERE id = :id")
    suspend fun getById(id: String): RelationshipEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: RelationshipEntity)

    /**
     * Passing null clears the age order; an unknown id updates no rows and raises no error.
     */
    @Query("UPDATE relationship SET relativeAgeOrder = :order, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateAgeOrder(id: String, order: RelativeAgeOrder?, updatedAt: Long)

    @Query("DELETE FROM relationship WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * One-shot counterpart of observeForPerson, with the same either-side matching.
     */
    @Query("SELECT * FROM relationship WHERE sourcePersonId = :personId OR targetPersonId = :personId")
    suspend fun getForPerson(personId: String): List<RelationshipEntity>

    /** 该人作为"子女"侧的全部关系行（type=PARENT_CHILD，targetPersonId = 子女）。 */
    @Query("SELECT * FROM relationship WHERE type = 'PARENT_CHILD' AND targetPersonId = :personId")
    suspend fun getParentRecords(personId: String): List<RelationshipEntity>

    /** 该人作为"父/母"侧的全部关系行（type=PARENT_CHILD，sourcePersonId = 父/母）。 */
    @Query("SELECT * FROM relationship WHERE type = 'PARENT_CHILD' AND sourcePersonId = :personId")
    suspend fun getChildRecords(personId: String): List<RelationshipEntity>

    /** 该人参与的全部 SPOUSE 关系行（无方向，双向查询）。 */
    @Query("SELECT * FROM relationship WHERE type = 'SPOUSE' AND (sourcePersonId = :personId OR targetPersonId = :personId)")
    suspend fun getSpouseRecords(personId: String): List<RelationshipEntity>

    @Query("DELETE FROM relationship")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM relationship")
    suspend fun count(): Int

    /**
     * 取两人之间的夫妻关系（不分方向）。
     */
    @Query(
        "SELECT * FROM relationship " +
                "WHERE type = 'SPOUSE' " +
                "AND ((sourcePersonId = :a AND targetPersonId = :b) " +
                "OR (sourcePersonId = :b AND targetPersonId = :a))"
    )
    /**
     * Returns a list rather than a single row because the table's indexes are not unique, so more
     * than one SPOUSE row may link the same pair, in either direction.
     */
    suspend fun getBetween(a: String, b: String): List<RelationshipEntity>
}
