/*
 * Builds the tap-exchange payload by deriving a person-id origin map from the pairing and alias
 * tables, passing it with the optional scope to the backup export, and packing the result with
 * TapProtocol.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore
import io.github.ixveren.jiarenxia.nfc.TapProtocol
import javax.inject.Inject
import javax.inject.Singleton

/** 把本地快照打包成 TapProtocol 载荷。 */
@Singleton
open class TapPayloadFactory @Inject constructor(
    private val backup: BackupManager,
    private val pairingStore: SpousePairingStore,
    private val db: AppDatabase,
) {
    /**
     * 人 id 的来源映射：配对表反转为 对方 id → 本方 id，再叠加别名表的 本地 id → 远端 id。
     */
    // pack 的契约：原样返回 TapProtocol.pack(backup.exportTapPayload(...))，形状由 BackupManager 决定。
    open suspend fun pack(scope: Set<String>? = null): ByteArray {
        // If two local ids pair with the same remote id, the reversed map keeps only the last;
        // with +, an alias entry replaces any pairing entry under the same key.
        val origins = pairingStore.personMap().entries.associate { (myId, theirId) -> theirId to myId } +
            db.personAliasDao().getAll().associate { it.localPersonId to it.remotePersonId }
        return TapProtocol.pack(backup.exportTapPayload(origins, scope))
    }
}
