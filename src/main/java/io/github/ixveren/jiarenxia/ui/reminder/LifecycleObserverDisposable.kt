/*
 * Removes a lifecycle observer from its owner when a Compose disposable effect is disposed.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    /**
     * Reads the owner's lifecycle at dispose time.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
