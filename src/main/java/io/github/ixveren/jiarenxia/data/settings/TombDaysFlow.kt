/*
 * Exposes a Preferences flow as a flow of TombDay sets; every collect subscribes upstream afresh
 * through a new TombDaysCollector, so collectors share no state.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TombDaysFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Set<TombDay>> {
    override suspend fun collect(collector: FlowCollector<Set<TombDay>>) =
        upstream.collect(TombDaysCollector(collector, repository))
}
