/*
 * Maps a remote person id to a local person id, stored as one row per remote id in tap_person_map.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tap_person_map")
data class TapPersonMapEntity(
    @PrimaryKey @ColumnInfo(name = "remote_person_id") val remotePersonId: String,
    @ColumnInfo(name = "local_person_id") val localPersonId: String,
)
