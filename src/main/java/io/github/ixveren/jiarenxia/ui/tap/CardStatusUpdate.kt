/*
 * Stores a peer status in peerConfirmed, where any byte other than 5 clears it, then runs
 * maybeCardCommit on the new state.
 */
package io.github.ixveren.jiarenxia.ui.tap

import kotlinx.coroutines.flow.update

class CardStatusUpdate(private val viewModel: TapViewModel, private val status: Byte) {
    suspend operator fun invoke() {
        // 对方状态为 5 时标记对方已确认
        viewModel._ui.update {
            it.copy(
                peerConfirmed = status.toInt() == 5,
            )
        }
        viewModel.maybeCardCommit()
    }
}
