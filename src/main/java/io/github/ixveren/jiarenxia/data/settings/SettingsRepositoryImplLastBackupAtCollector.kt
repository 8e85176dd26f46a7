/*
 * Maps each Preferences snapshot to the last-backup time for the wrapped collector, using the key
 * held by impl.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsRepositoryImplLastBackupAtCollector(
    private val collector: FlowCollector<Long?>,
    private val impl: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No default is applied, so an absent key emits null.
        collector.emit(value[impl.keyLastBackupAt])
    }
}
