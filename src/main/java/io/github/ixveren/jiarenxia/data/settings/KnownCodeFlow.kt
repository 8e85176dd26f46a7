/*
 * Adapts a preferences flow into an Int flow of the keyUpdateKnownCode value, one emission per
 * upstream snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class KnownCodeFlow(
    private val flow: Flow<Preferences>,
    private val impl: SettingsRepositoryImpl
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call wraps its own collector, so concurrent collectors never share a
        // wrapper.
        flow.collect(KnownCodeCollector(collector, impl))
    }
}
