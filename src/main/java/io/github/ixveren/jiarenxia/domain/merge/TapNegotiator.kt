/*
 * Decides how two devices proceed after a tap by comparing the two Hello messages with the local
 * pairing state, and returns one TapNegotiation value. Checks run in a fixed order: kind mismatch
 * and rehearsal come first, then a three-way split on whether each side has a pairing id.
 */
package io.github.ixveren.jiarenxia.domain.merge

import io.github.ixveren.jiarenxia.nfc.TapProtocol

/**
 * 互贴协商的纯逻辑：依据双方 [TapProtocol.Hello] 与本机绑定态
 * （[SpousePairing] + 本机配偶名）裁决 [TapNegotiation]。无 IO。
 */
internal object TapNegotiator {

    fun decide(
        ownHello: TapProtocol.Hello,
        peerHello: TapProtocol.Hello,
        ownPairing: SpousePairing?,
        ownSpouseName: String?,
    ): TapNegotiation {
        // 双方 Hello 类型不同 → 错贴。
        if (ownHello.kind != peerHello.kind) return TapNegotiation.ModeMismatch

        // 类型 1 不参与此协商，同样按错贴处理。
        if (ownHello.kind == 1.toByte() || peerHello.kind == 1.toByte()) return TapNegotiation.ModeMismatch

        // 任一方演练模式：只展示，不继续裁决。
        if (ownHello.rehearsal || peerHello.rehearsal) return TapNegotiation.Rehearsal

        val ownPid = ownPairing?.pairingId
        // The peer's pairing id arrives as raw data and is turned into hex text with
        // TapProtocol.toHex, so it can be compared as a string with the stored own id.
        val peerPid = peerHello.pairingId?.let { TapProtocol.toHex(it) }

        return when {
            // 双方 pairing_id 相同
            ownPid != null && peerPid != null && ownPid == peerPid -> {
                when {
                    // ownPairing is non-null here because ownPid came from it. An empty selfId on
                    // either side skips this peer-change check, and a peer change wins over any
                    // update request.
                    ownPairing.peerSelfId.isNotEmpty()
                        && peerHello.selfId.isNotEmpty()
                        && ownPairing.peerSelfId != peerHello.selfId -> TapNegotiation.PeerChanged
                    ownHello.wantUpdate && peerHello.wantUpdate -> TapNegotiation.Update(ownPid)
                    else -> TapNegotiation.Memorial(
                        ownWantsUpdate = ownHello.wantUpdate,
                        peerWantsUpdate = peerHello.wantUpdate,
                    )
                }
            }
            // 双方无 pairing_id → 首贴合并
            ownPid == null && peerPid == null -> {
                val firstPid = TapProtocol.derivePairingId(ownHello.sessionNonce, peerHello.sessionNonce)
                val confirmSpouse = if (ownSpouseName != null && ownSpouseName == peerHello.name) ownSpouseName else null
                TapNegotiation.FirstMerge(pairingId = firstPid, confirmSpouse = confirmSpouse)
            }
            // mismatch：双方不同为 DIFFERENT，一方空一方非空为 RECOVER
            else -> {
                // This branch is reached only when exactly one id is null or the two ids differ,
                // so the list holds at least one id. For example, "b2" and "a1" give "a1" with
                // DIFFERENT, while null and "c3" give "c3" with RECOVER.
                val resolvable = listOfNotNull(ownPid, peerPid).minOrNull()!!
                val kind = if (ownPid != null && peerPid != null)
                    TapNegotiation.PairMismatch.Kind.DIFFERENT
                else
                    TapNegotiation.PairMismatch.Kind.RECOVER
                TapNegotiation.PairMismatch(kind = kind, resolvablePairingId = resolvable)
            }
        }
    }
}
