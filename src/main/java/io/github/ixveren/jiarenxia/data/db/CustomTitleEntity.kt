/*
 * Room entity for custom_titles: each row, keyed by a string id, ties an observer person and a
 * target person to a title with creation and update times. Both person columns are indexed for the
 * pair queries.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "custom_titles",
    indices = [Index("observer_person_id"), Index("target_person_id")],
)
data class CustomTitleEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "observer_person_id") val observerPersonId: String,
    @ColumnInfo(name = "target_person_id") val targetPersonId: String,
    val title: String,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
