/*
 * Reduces each Preferences snapshot to the task reminder flag and emits it downstream, one Boolean
 * per snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TaskRemindersCollector<T>(
    private val downstream: FlowCollector<Boolean>,
    private val repository: SettingsRepositoryImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Preferences upstream value throws ClassCastException.
        val prefs = value as Preferences
        // Reminders are on unless explicitly stored as off
        val result = prefs[repository.keyTaskReminders] ?: true
        downstream.emit(result)
    }
}
