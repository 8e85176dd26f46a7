/*
 * Suspending storage for the current SpousePairing, its remembered Reader role and merge results;
 * personMap defaults to the current pairing's map, or empty when there is none.
 */
package io.github.ixveren.jiarenxia.domain.merge

interface SpousePairingStore {
    suspend fun current(): SpousePairing?
    suspend fun personMap(): Map<String, String> = current()?.personMap ?: emptyMap()
    /** 记住本机当前会话角色（是否为 Reader）。 */
    suspend fun rememberRole(isReader: Boolean)
    suspend fun preferredRole(): Boolean?
    suspend fun recordMerge(
        pairingId: String,
        peerSelfId: String,
        localSpouseId: String,
        peerName: String,
        mapping: Map<String, String>,
        sessionId: Int?,
        payloadSha: String?,
        isReader: Boolean,
    )
    suspend fun clear()
}
