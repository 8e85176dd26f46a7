package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of whether the intro has been seen. Defaults to false.
 */
class SettingsRepositoryImplIntroSeenFlow(
    private val upstream: Flow<Preferences>,
    private val impl: SettingsRepositoryImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Re-subscribes upstream on every collect and emits once per snapshot, so repeated
        // identical values reach downstream.
        upstream.collect(SettingsRepositoryImplIntroSeenCollector(collector, impl))
    }
}
