/*
 * Room table row for one spouse pairing: pairing and peer ids, the local spouse id, the peer name,
 * last session id, payload SHA and reader role, and an update time.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "spouse_pairing")
data class SpousePairingEntity(
    @PrimaryKey val id: Int,
    val pairingId: String,
    val peerSelfId: String,
    val localSpouseId: String,
    val peerName: String,
    val lastSessionId: Int?,
    val lastPayloadSha: String?,
    val lastRoleReader: Boolean?,
    val updatedAt: Long,
)
