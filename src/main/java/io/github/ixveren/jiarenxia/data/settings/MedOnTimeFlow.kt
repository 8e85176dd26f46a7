/*
 * Maps each preferences snapshot to the medication on-time flag, treating a missing key as
 * enabled.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MedOnTimeFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { preferences ->
            val enabled = preferences[repository.keyMedOnTime] ?: true
            // Emits once per snapshot, so the same flag repeats whenever any other preference
            // changes.
            collector.emit(enabled)
        }
    }
}
