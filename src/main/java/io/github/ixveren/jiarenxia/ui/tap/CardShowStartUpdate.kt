/*
 * Applies a peer's show start time. Memorial sessions and rehearsal exchanges enter SHOW with it,
 * and an existing SHOW may adopt it. A commit check follows in every case.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.ui.tap.TapUiState.SessionMode
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage

import kotlinx.coroutines.flow.update

class CardShowStartUpdate(private val viewModel: TapViewModel, private val startAt: Long?) {
    suspend operator fun invoke() {
        val st = viewModel._ui.value
        if (st.sessionMode == SessionMode.MEMORIAL) viewModel.enterShow(startAt)
        else if (st.sessionRehearsal && st.stage == Stage.EXCHANGING) viewModel.enterShow(startAt)
        else if (st.stage == Stage.SHOW && startAt != null) {
            val cur = st.showStartAt
            // Only an unset or future start is replaced: cur 5000 with sharedNow 4000 is
            // overwritten, while cur 3000 is kept.
            if (cur == null || cur > viewModel.sharedNow()) viewModel._ui.update { it.copy(showStartAt = startAt) }
        }
        viewModel.maybeCardCommit()
    }
}
