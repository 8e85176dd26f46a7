/*
 * Android card-emulation service that hands each command APDU to the shared TapSession and returns
 * its reply bytes.
 */
package io.github.ixveren.jiarenxia.nfc

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 卡模拟入口：将 APDU 交给 [TapSession] 处理。
 */
@AndroidEntryPoint
class TapHostService : Hilt_TapHostService() {

    @Inject lateinit var session: TapSession

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray =
        session.handleApdu(commandApdu)

    override fun onDeactivated(reason: Int) {
        // Only notifies the current card; the card stays installed and active is unchanged.
        session.deactivated()
    }
}
