/*
 * Turns each emitted Preferences snapshot into the edge-labels Boolean and passes it to the
 * wrapped collector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsRepositoryImplEdgeLabelsCollector(
    private val collector: FlowCollector<Boolean>,
    private val impl: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits false, never null.
        collector.emit(value[impl.keyEdgeLabels] ?: false)
    }
}
