/*
 * Exposes a Preferences flow as a flow of excluded string sets; every collect subscribes upstream
 * afresh through a new ExcludedCollector, sharing no state.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExcludedFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) =
        upstream.collect(ExcludedCollector(collector, repository))
}
