/*
 * Turns each preferences snapshot into the reminders-enabled flag and passes it on to the
 * downstream collector; a key that was never written reads as true.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class RemindersEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.keyRemindersEnabled] ?: true)
    }
}
