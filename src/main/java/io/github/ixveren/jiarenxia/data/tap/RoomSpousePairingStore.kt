/*
 * Stores the one spouse pairing, its map from remote to local person IDs and this device's
 * reader-role choice through the Room DAO. Every public method runs inside one mutex, so each
 * multi-step write completes before another caller on this instance starts. recordMerge writes all
 * three tables, rememberRole updates the device row and copies the role onto any pairing, and
 * clear deletes all three. Readers build the model from the pairing row plus the current map.
 */
package io.github.ixveren.jiarenxia.data.tap

import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.SpousePairingEntity
import io.github.ixveren.jiarenxia.data.db.TapDeviceEntity
import io.github.ixveren.jiarenxia.data.db.TapPairingDao
import io.github.ixveren.jiarenxia.data.db.TapPersonMapEntity
import io.github.ixveren.jiarenxia.domain.merge.SpousePairing
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 单行配对（[SpousePairingEntity.id] = 1），人映射表按条 upsert，
 * 角色偏好单独放 [TapDeviceEntity]。
 */
@Singleton
class RoomSpousePairingStore @Inject constructor(
    private val db: AppDatabase,
) : SpousePairingStore {

    private val mutex = Mutex()
    private val dao: TapPairingDao get() = db.tapPairingDao()

    /**
     * Mutex is not reentrant, so a block must never call another public method here or it would
     * suspend forever.
     */
    private suspend fun <T> locked(block: suspend () -> T): T = mutex.withLock { block() }

    override suspend fun current(): SpousePairing? =
        locked { dao.getPairing()?.toModel() }

    override suspend fun personMap(): Map<String, String> =
        locked { dao.getMap().associate { it.remotePersonId to it.localPersonId } }

    override suspend fun recordMerge(
        pairingId: String,
        peerSelfId: String,
        localSpouseId: String,
        peerName: String,
        mapping: Map<String, String>,
        sessionId: Int?,
        payloadSha: String?,
        isReader: Boolean,
    ): Unit = locked {
        // Read inside the lock so that the pairingId comparison and the kept session and hash
        // values come from the row being replaced.
        val existing = dao.getPairing()
        // 换了配对时清空旧的人映射
        if (existing != null && existing.pairingId != pairingId) {
            dao.clearMap()
        }
        // 写配对行；sessionId/payloadSha 为空时保留旧值
        dao.upsertPairing(
            SpousePairingEntity(
                id = 1,
                peerSelfId = peerSelfId,
                pairingId = pairingId,
                localSpouseId = localSpouseId,
                peerName = peerName,
                lastSessionId = sessionId ?: existing?.lastSessionId,
                lastPayloadSha = payloadSha ?: existing?.lastPayloadSha,
                lastRoleReader = isReader,
                updatedAt = System.currentTimeMillis(),
            ),
        )
        // With an unchanged pairingId the map is not cleared first, so remote IDs missing from
        // mapping keep their earlier entries; an empty mapping adds nothing.
        dao.upsertMap(mapping.map { TapPersonMapEntity(it.key, it.value) })
        // 记住本机角色偏好
        dao.upsertDevice(TapDeviceEntity(1, isReader))
    }

    /**
     * The device row is written even when no pairing exists, so preferredRole still returns the
     * choice.
     */
    override suspend fun rememberRole(isReader: Boolean): Unit = locked {
        dao.upsertDevice(TapDeviceEntity(1, isReader))
        // 配对存在时同步更新配对行的 lastRoleReader
        dao.getPairing()?.let { dao.upsertPairing(it.copy(lastRoleReader = isReader)) }
    }

    override suspend fun preferredRole(): Boolean? =
        locked { dao.getDevice()?.roleReader }

    /**
     * Afterwards current and preferredRole return null.
     */
    override suspend fun clear(): Unit = locked {
        dao.deletePairing()
        dao.clearMap()
        dao.deleteDevice()
    }

    /**
     * Runs only inside locked blocks and reads the map table directly, because calling personMap
     * would try to take the mutex again.
     */
    private suspend fun SpousePairingEntity.toModel(): SpousePairing = SpousePairing(
        peerSelfId = peerSelfId,
        pairingId = pairingId,
        localSpouseId = localSpouseId,
        peerName = peerName,
        personMap = dao.getMap().associate { it.remotePersonId to it.localPersonId },
        lastSessionId = lastSessionId,
        lastPayloadSha = lastPayloadSha,
        lastRoleReader = lastRoleReader,
        updatedAt = updatedAt,
    )
}
