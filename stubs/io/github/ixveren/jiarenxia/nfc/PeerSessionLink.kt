package io.github.ixveren.jiarenxia.nfc

import java.io.IOException

/**
 * STAND-IN for the NFC radio link between two phones (no NFC hardware here).
 *
 * On a device the reader phone sends each APDU through IsoDep.transceive and the other phone's
 * TapHostService hands it to its TapSession. This stand-in skips the radio: it hands the reader's
 * command straight to the peer's [TapSession] (the other phone's card side, running the project's own
 * TapProtocol.TapCard with its own family data) and returns that session's answer. [lost] drops the link
 * the way a phone pulled away does: transceive throws IOException (as IsoDep's TagLostException does)
 * and the peer gets onDeactivated, as TapHostService.onDeactivated would deliver it.
 */
class PeerSessionLink(private val peer: TapSession) : TapProtocol.Link {
    @Volatile private var gone = false

    override fun transceive(cmd: ByteArray): ByteArray {
        if (gone) throw IOException("Tag was lost.")
        return peer.handleApdu(cmd)
    }

    fun lost() {
        gone = true
        peer.deactivated()
    }
}
