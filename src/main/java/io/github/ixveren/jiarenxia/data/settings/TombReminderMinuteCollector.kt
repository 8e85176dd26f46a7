/*
 * Turns each preferences snapshot into the tomb reminder time, given as a minute of the day, and
 * emits it downstream.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class TombReminderMinuteCollector(
    private val collector: FlowCollector<Int>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {

    /**
     * For example, a stored 1500 emits 1439, a stored -5 emits 0, and a missing key emits 540.
     */
    override suspend fun emit(value: Preferences) {
        // Minute of the day; defaults to 09:00 and stays within 00:00..23:59.
        collector.emit(
            (value[repository.keyTombReminderMinute] ?: (9 * 60)).coerceIn(0, 1439)
        )
    }
}
