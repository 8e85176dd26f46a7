/*
 * Exposes the update-check setting as a Flow of Boolean: every collect starts a fresh subscription
 * to the preferences source through an UpdateCheckEnabledCollector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateCheckEnabledFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(UpdateCheckEnabledCollector(collector, repository))
    }
}
