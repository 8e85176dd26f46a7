/*
 * Room row for baby_celebrations, keyed by person_id and kind together, holding a Long epoch_day.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "baby_celebrations", primaryKeys = ["person_id", "kind"])
data class BabyCelebrationEntity(
    @ColumnInfo(name = "person_id") val personId: String,
    val kind: String,
    @ColumnInfo(name = "epoch_day") val epochDay: Long
)
