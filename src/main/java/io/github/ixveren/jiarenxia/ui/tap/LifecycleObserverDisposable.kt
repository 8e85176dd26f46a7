/*
 * Unregisters a lifecycle observer from its owner when the effect is disposed, so the observer
 * gets no further events after the composable leaves.
 */
package io.github.ixveren.jiarenxia.ui.tap

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** 移除生命周期观察者。 */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
