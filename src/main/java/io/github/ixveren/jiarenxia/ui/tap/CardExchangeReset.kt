/*
 * Drops a session still in EXCHANGING back to WAITING with a label asking for another tap; any
 * other stage is left unchanged.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage

import kotlinx.coroutines.flow.update

class CardExchangeReset(private val viewModel: TapViewModel) {
    suspend operator fun invoke() {
        val st = viewModel._ui.value
        if (st.stage == Stage.EXCHANGING) {
            viewModel._ui.update {
                it.copy(stage = Stage.WAITING, statusLabel = "连接断开了，再贴一下继续")
            }
        }
    }
}
