/*
 * Exposes a Preferences flow as a flow of day numbers; every collect subscribes upstream afresh
 * through a new ZhongyuanDayCollector, sharing no state.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ZhongyuanDayFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) =
        upstream.collect(ZhongyuanDayCollector(collector, repository))
}
