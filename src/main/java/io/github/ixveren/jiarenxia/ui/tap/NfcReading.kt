package io.github.ixveren.jiarenxia.ui.tap

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import io.github.ixveren.jiarenxia.nfc.TapProtocol
import kotlin.jvm.internal.Ref

/** 读方：开读卡模式，发现对方卡（IsoDep）后连上并交给 [TapViewModel.onTagLink]。 */
internal fun startNfcReading(on: Ref.BooleanRef, adapter: NfcAdapter, activity: Activity, viewModel: TapViewModel) {
    if (on.element) return
    val flags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
    adapter.enableReaderMode(activity, { tag ->
        val iso = IsoDep.get(tag) ?: return@enableReaderMode
        runCatching {
            iso.connect()
            iso.timeout = 3000
            viewModel.onTagLink(TapProtocol.Link { cmd -> iso.transceive(cmd) })
        }
    }, flags, null)
    on.element = true
}

/** 关读卡模式；[on] 记着是否开着，重复调用无害。 */
internal fun stopNfcReading(on: Ref.BooleanRef, adapter: NfcAdapter, activity: Activity) {
    if (!on.element) return
    runCatching { adapter.disableReaderMode(activity) }
    on.element = false
}
