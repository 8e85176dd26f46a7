package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Persists the tap device id and whether this device acts as the reader.
 */
@Entity(tableName = "tap_device")
data class TapDeviceEntity(
    @PrimaryKey val id: Int,
    val roleReader: Boolean?,
)
