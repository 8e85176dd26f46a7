/*
 * Restores the window when a brightness-raising effect ends, by showing the system bars again and
 * putting back the saved screen brightness.
 */
package io.github.ixveren.jiarenxia.ui.tap

import android.view.View
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class BrightnessDisposable(
    private val showing: Boolean,
    private val window: Window?,
    private val view: View,
    private val prevBrightness: Float,
) : DisposableEffectResult {
    override fun dispose() {
        // Nothing is undone when the effect was not showing or there is no window.
        if (showing && window != null) {
            val insetsController = WindowCompat.getInsetsController(window, view)
            insetsController.show(WindowInsetsCompat.Type.systemBars())
            val lp = window.attributes
            lp.screenBrightness = prevBrightness
            window.attributes = lp
        }
    }
}
