/*
 * Turns each preferences snapshot into the String stored under keyUpdateKnownName and passes it to
 * the wrapped collector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class KnownNameCollector(
    private val collector: FlowCollector<String>,
    private val impl: SettingsRepositoryImpl
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits an empty string, never null.
        collector.emit(value[impl.keyUpdateKnownName] ?: "")
    }
}
