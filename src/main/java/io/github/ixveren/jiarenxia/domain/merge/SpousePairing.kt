/*
 * Immutable value holding one pairing's ids, peer name, String-to-String person map and nullable
 * last-session details, stamped with updatedAt.
 */
package io.github.ixveren.jiarenxia.domain.merge

data class SpousePairing(
    val pairingId: String,
    val peerSelfId: String,
    val localSpouseId: String,
    val peerName: String,
    val personMap: Map<String, String>,
    val lastSessionId: Int?,
    val lastPayloadSha: String?,
    /** 上次本机是否为 Reader 角色。 */
    val lastRoleReader: Boolean?,
    val updatedAt: Long,
)
