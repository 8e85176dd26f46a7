/*
 * Saves a merge plan's mapping through pairingStore only when recordPairing is set; otherwise
 * invoke does nothing. Identifiers and payloadSha come from the constructor, and the session comes
 * from card.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge

class CommitPlanAction(
    private val viewModel: TapViewModel,
    private val recordPairing: Boolean,
    private val pairingId: String?,
    private val peerSelfId: String,
    private val spouseLocal: String?,
    private val plan: SpouseMerge.MergePlan,
    private val payloadSha: String?,
) {
    suspend operator fun invoke() {
        // peerName and isReader are read from the live UI state when invoked, not when this object
        // is constructed.
        if (recordPairing) {
            // Null pairingId and spouseLocal become empty strings, and a session of 0 is passed as null.
            viewModel.pairingStore.recordMerge(
                pairingId ?: "",
                peerSelfId,
                spouseLocal ?: "",
                viewModel._ui.value.peerName,
                plan.mapping,
                viewModel.card.session.takeIf { it != 0 },
                payloadSha,
                viewModel._ui.value.isReader,
            )
        }
    }
}
