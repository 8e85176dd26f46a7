/*
 * Adapts a preferences flow into a Long flow of the keyUpdateLastCheckAt value, one emission per
 * upstream snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastCheckAtFlow(
    private val flow: Flow<Preferences>,
    private val impl: SettingsRepositoryImpl
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Each collect call wraps its own collector, so concurrent collectors never share a
        // wrapper.
        flow.collect(LastCheckAtCollector(collector, impl))
    }
}
