/*
 * Turns each preferences snapshot into the contact-reminders flag and passes it on to the wrapped
 * collector, one value per snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ContactRemindersCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as true, so reminders count as on until a value is stored.
        collector.emit(value[repository.keyContactReminders] ?: true)
    }
}
