/*
 * Turns each preferences snapshot into the Long stored under keyUpdateLastCheckAt and passes it to
 * the wrapped collector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastCheckAtCollector(
    private val collector: FlowCollector<Long>,
    private val impl: SettingsRepositoryImpl
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits 0L, never null.
        collector.emit(value[impl.keyUpdateLastCheckAt] ?: 0L)
    }
}
