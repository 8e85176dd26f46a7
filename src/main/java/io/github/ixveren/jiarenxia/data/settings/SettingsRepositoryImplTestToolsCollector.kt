/*
 * Maps each Preferences snapshot to the testing-tools switch state for the wrapped collector,
 * using the key held by impl.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsRepositoryImplTestToolsCollector(
    private val collector: FlowCollector<Boolean>,
    private val impl: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits false.
        collector.emit(value[impl.keyTestTools] ?: false)
    }
}
