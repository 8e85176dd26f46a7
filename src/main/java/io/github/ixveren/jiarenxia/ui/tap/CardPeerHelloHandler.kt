/*
 * Wraps a received Hello as an invocable object that passes it unchanged to onPeerHello.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.nfc.TapProtocol

class CardPeerHelloHandler(private val viewModel: TapViewModel, private val h: TapProtocol.Hello) {
    suspend operator fun invoke() {
        viewModel.onPeerHello(h)
    }
}
