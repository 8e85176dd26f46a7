/*
 * Adapts a preferences flow into a String flow of the keyUpdateKnownName value, one emission per
 * upstream snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class KnownNameFlow(
    private val flow: Flow<Preferences>,
    private val impl: SettingsRepositoryImpl
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call wraps its own collector, so concurrent collectors never share a
        // wrapper.
        flow.collect(KnownNameCollector(collector, impl))
    }
}
