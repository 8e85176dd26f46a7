/*
 * Exposes the contact-reminders setting as a Flow of Boolean: each collect subscribes to the
 * preferences source through a new ContactRemindersCollector, which does the conversion.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContactRemindersFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ContactRemindersCollector(collector, repository))
    }
}
