/*
 * Maps each Preferences snapshot to the intro-seen Boolean for the wrapped collector, using the
 * key held by impl.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsRepositoryImplIntroSeenCollector(
    private val collector: FlowCollector<Boolean>,
    private val impl: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key counts as not seen, so false is emitted.
        collector.emit(value[impl.keyIntroSeen] ?: false)
    }
}
