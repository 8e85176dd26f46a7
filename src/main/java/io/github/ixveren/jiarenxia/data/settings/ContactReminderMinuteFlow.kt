/*
 * Maps each preferences snapshot to the contact reminder minute, using 540 when the key is unset.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContactReminderMinuteFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Out-of-range values are clamped to 0..1439, so a stored 1500 emits 1439 and -5 emits 0.
        source.collect { preferences ->
            val minute = (preferences[repository.keyContactReminderMinute]
                ?: 540)
                .coerceIn(0, 24 * 60 - 1)
            collector.emit(minute)
        }
    }
}
