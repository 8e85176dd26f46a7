/*
 * Serves as a DisposableEffect cleanup that detaches one observer from its owner's lifecycle.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverRemover(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, so the observer stops receiving
     * events after that.
     */
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
