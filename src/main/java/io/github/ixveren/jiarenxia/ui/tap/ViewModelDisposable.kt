/*
 * Tells the tap view model to deactivate its card once the effect is disposed.
 */
package io.github.ixveren.jiarenxia.ui.tap

import androidx.compose.runtime.DisposableEffectResult

internal class ViewModelDisposable(private val viewModel: TapViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.deactivateCard()
    }
}
