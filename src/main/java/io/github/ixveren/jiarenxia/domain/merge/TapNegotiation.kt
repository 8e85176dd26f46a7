package io.github.ixveren.jiarenxia.domain.merge

/**
 * 夫妻互贴的协商裁决结果，由 [TapNegotiator.decide] 根据双方 Hello 产出。
 */
sealed class TapNegotiation {

    /** 首贴合并：双方 pairing_id 均为空。 */
    data class FirstMerge(
        /** 双方 sessionNonce 派生的首贴 pairing_id。 */
        val pairingId: String,
        /** 本机配偶名，仅当与对端 Hello 的名字相同时给出；否则 null。 */
        val confirmSpouse: String?,
    ) : TapNegotiation()

    /** 双方 pairing_id 一致且双方都要求更新。 */
    data class Update(val pairingId: String) : TapNegotiation()

    /** 双方 pairing_id 一致但并非双方都要求更新；记录双方各自的更新意愿。 */
    data class Memorial(
        val ownWantsUpdate: Boolean = false,
        val peerWantsUpdate: Boolean = false,
    ) : TapNegotiation()

    /** 双方 Hello 类型不同，或类型不参与此协商。 */
    data object ModeMismatch : TapNegotiation()

    /**
     * pairing_id 不一致：[Kind.RECOVER] 表示一方为空另一方不空；[Kind.DIFFERENT] 表示双方均非空但不同。
     * [resolvablePairingId] 为双方非空 pairing_id 中按字典序最小者。
     */
    data class PairMismatch(
        val kind: Kind,
        val resolvablePairingId: String,
    ) : TapNegotiation() {
        /**
         * RECOVER means exactly one side has a pairing_id; DIFFERENT means both have one and they
         * differ. Matching or both-empty ids never produce either kind.
         */
        enum class Kind { RECOVER, DIFFERENT }
    }

    /** pairing_id 一致，但对端 selfId 与记录中的不同。 */
    data object PeerChanged : TapNegotiation()

    /** 任一方处于演练模式。 */
    data object Rehearsal : TapNegotiation()

    data object Relatives : TapNegotiation()
}
