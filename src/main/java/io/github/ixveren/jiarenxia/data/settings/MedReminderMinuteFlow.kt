/*
 * Maps each preferences snapshot to the medication reminder minute, using 540 when the key is
 * unset.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MedReminderMinuteFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Values outside 0..1439 are clamped, so a stored 2000 emits 1439 and a negative value
        // emits 0.
        source.collect { preferences ->
            val minute = (preferences[repository.keyMedReminderMinute]
                ?: 540)
                .coerceIn(0, 24 * 60 - 1)
            collector.emit(minute)
        }
    }
}
