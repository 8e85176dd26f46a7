/*
 * Maps each preferences snapshot to the medication reminders switch, treating a missing key as
 * enabled.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MedRemindersFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Collects until the source ends or the caller cancels, emitting once per snapshot.
        source.collect { preferences ->
            val enabled = preferences[repository.keyMedReminders] ?: true
            collector.emit(enabled)
        }
    }
}
