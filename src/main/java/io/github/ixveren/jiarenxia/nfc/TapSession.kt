/*
 * Holds the single virtual card used by the emulation service. activate installs a card and
 * deactivate clears it, while APDUs reach whichever card is present.
 */
package io.github.ixveren.jiarenxia.nfc

import javax.inject.Inject
import javax.inject.Singleton

/** 卡模拟会话：持有当前虚拟卡并向其分发 APDU。 */
@Singleton
class TapSession @Inject constructor() {
    @Volatile
    var card: TapProtocol.TapCard? = null
        private set

    @Volatile
    var active: Boolean = false
        private set

    fun activate(card: TapProtocol.TapCard) {
        this.card = card
        this.active = true
    }

    fun deactivate() {
        this.active = false
        this.card = null
    }

    /** 每条命令交给当前卡处理；无卡或卡不应答时返回 SW_NOT_FOUND。 */
    fun handleApdu(cmd: ByteArray): ByteArray = card?.handle(cmd) ?: TapProtocol.SW_NOT_FOUND

    /**
     * Unlike deactivate, this keeps the card and only passes the link loss on to it.
     */
    fun deactivated() {
        card?.onDeactivated()
    }
}
