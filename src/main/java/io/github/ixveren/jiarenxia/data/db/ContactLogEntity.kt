/*
 * Maps one contact_logs row: text primary key id, person_id text, at_millis and created_at as
 * longs, method text and a nullable note.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "contact_logs")
data class ContactLogEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "person_id") val personId: String,
    @ColumnInfo(name = "at_millis") val atMillis: Long,
    val method: String,
    val note: String?,
    @ColumnInfo(name = "created_at") val createdAt: Long
)
