/*
 * Handles a peer cancel: outside SHOW, ERROR and the four REL_ stages, it zeroes wireStatus,
 * clears peerConfirmed and returns the UI to WAITING.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage

import kotlinx.coroutines.flow.update

class CardPeerCancelHandler(private val viewModel: TapViewModel) {
    suspend operator fun invoke() {
        val st = viewModel._ui.value
        // The stage is read once and is not checked again inside update.
        if (st.stage != Stage.SHOW && st.stage != Stage.ERROR &&
            st.stage != Stage.REL_IDENTIFY && st.stage != Stage.REL_PICK &&
            st.stage != Stage.REL_PREVIEW && st.stage != Stage.REL_DONE
        ) {
            viewModel.wireStatus = 0
            viewModel._ui.update {
                it.copy(stage = Stage.WAITING, statusLabel = "对方取消了",
                    peerConfirmed = false)
            }
        }
    }
}
