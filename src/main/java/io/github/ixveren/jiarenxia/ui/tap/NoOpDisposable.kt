/*
 * A dispose result that does nothing, for effects needing no cleanup.
 */
package io.github.ixveren.jiarenxia.ui.tap

import androidx.compose.runtime.DisposableEffectResult

/** 无需清理的占位。 */
internal class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
