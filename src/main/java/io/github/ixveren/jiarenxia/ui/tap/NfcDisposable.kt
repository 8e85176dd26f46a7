/*
 * Ends NFC handling when the effect is disposed by removing the lifecycle observer first and then
 * stopping reading through the adapter and activity.
 */
package io.github.ixveren.jiarenxia.ui.tap

import android.nfc.NfcAdapter
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

internal class NfcDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val on: Ref.BooleanRef,
    private val adapter: NfcAdapter,
    private val activity: ComponentActivity,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        stopNfcReading(on, adapter, activity)
    }
}
