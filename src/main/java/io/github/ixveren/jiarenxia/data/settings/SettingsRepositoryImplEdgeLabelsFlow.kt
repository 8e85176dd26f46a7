/*
 * Exposes the edge-labels setting as a Flow<Boolean>: each collect call collects upstream and maps
 * every Preferences value through SettingsRepositoryImplEdgeLabelsCollector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the edge-labels setting. Default false.
 */
class SettingsRepositoryImplEdgeLabelsFlow(
    private val upstream: Flow<Preferences>,
    private val impl: SettingsRepositoryImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until upstream completes, forwarding values in upstream order.
        upstream.collect(SettingsRepositoryImplEdgeLabelsCollector(collector, impl))
    }
}
