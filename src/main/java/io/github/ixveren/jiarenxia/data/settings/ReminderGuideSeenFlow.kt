/*
 * Exposes the reminder-guide-seen setting as a Flow of Boolean: each collect subscribes to the
 * preferences source through a new ReminderGuideSeenCollector, which does the mapping.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReminderGuideSeenFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ReminderGuideSeenCollector(collector, repository))
    }
}
