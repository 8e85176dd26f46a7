package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the last backup time. Null while no value is stored.
 */
class SettingsRepositoryImplLastBackupAtFlow(
    private val upstream: Flow<Preferences>,
    private val impl: SettingsRepositoryImpl,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // No deduplication here: each collect re-subscribes upstream, and every snapshot yields
        // exactly one value.
        upstream.collect(SettingsRepositoryImplLastBackupAtCollector(collector, impl))
    }
}
