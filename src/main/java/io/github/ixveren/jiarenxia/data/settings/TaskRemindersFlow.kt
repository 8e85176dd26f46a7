/*
 * Adapts a Preferences flow into a Boolean reminder flow; every collect starts its own upstream
 * collection with a new TaskRemindersCollector, so unchanged flags are emitted again.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TaskRemindersFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TaskRemindersCollector(collector, repository))
    }
}
