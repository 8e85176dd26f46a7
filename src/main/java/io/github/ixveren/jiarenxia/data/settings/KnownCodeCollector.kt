/*
 * Turns each preferences snapshot into the Int stored under keyUpdateKnownCode and passes it to
 * the wrapped collector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class KnownCodeCollector(
    private val collector: FlowCollector<Int>,
    private val impl: SettingsRepositoryImpl
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits 0, never null.
        collector.emit(value[impl.keyUpdateKnownCode] ?: 0)
    }
}
