/*
 * Exposes the reminders-enabled setting as a Boolean flow by collecting the upstream preferences
 * through a RemindersEnabledCollector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemindersEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {

    /**
     * The flow is cold, so each collect starts its own upstream collection, and upstream errors
     * reach the caller unchanged.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            RemindersEnabledCollector(
                collector = collector,
                repository = repository,
            )
        )
    }
}
