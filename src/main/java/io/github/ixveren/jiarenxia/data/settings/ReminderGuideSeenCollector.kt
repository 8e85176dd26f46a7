/*
 * Turns each preferences snapshot into the reminder-guide-seen flag and passes it on to the
 * wrapped collector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ReminderGuideSeenCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as false, so the guide counts as unseen until the flag is written.
        collector.emit(value[repository.keyReminderGuideSeen] ?: false)
    }
}
