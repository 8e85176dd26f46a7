/*
 * Clears the view's keep-screen-on flag when the effect is disposed, so the display can sleep
 * again.
 */
package io.github.ixveren.jiarenxia.ui.tap

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}
