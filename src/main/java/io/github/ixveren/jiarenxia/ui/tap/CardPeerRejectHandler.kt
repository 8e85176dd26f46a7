/*
 * Uses the same stage filter as the cancel handler, but the WAITING label comes from
 * peerRejectNotice, so each reject code can show its own text.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage

import kotlinx.coroutines.flow.update

class CardPeerRejectHandler(
    private val viewModel: TapViewModel,
    private val code: Byte,
) {
    // 对方拒绝时复位到待机；SHOW/ERROR 及关系流程阶段不处理。
    suspend operator fun invoke() {
        // The early return keeps SHOW, ERROR and the relationship stages from being sent back to
        // WAITING by a late reject.
        val st = viewModel._ui.value
        if (st.stage == Stage.SHOW || st.stage == Stage.ERROR ||
            st.stage == Stage.REL_IDENTIFY || st.stage == Stage.REL_PICK ||
            st.stage == Stage.REL_PREVIEW || st.stage == Stage.REL_DONE
        ) return
        viewModel.wireStatus = 0
        viewModel._ui.update {
            it.copy(stage = Stage.WAITING, statusLabel = viewModel.peerRejectNotice(code),
                peerConfirmed = false)
        }
    }
}
