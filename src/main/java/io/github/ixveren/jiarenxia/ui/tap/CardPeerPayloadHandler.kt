/*
 * Holds a received payload and passes the bytes unchanged to onCardPeerPayload when invoked.
 */
package io.github.ixveren.jiarenxia.ui.tap

class CardPeerPayloadHandler(private val viewModel: TapViewModel, private val bytes: ByteArray) {
    suspend operator fun invoke() { viewModel.onCardPeerPayload(bytes) }
}
