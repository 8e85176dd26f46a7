/*
 * Maps each Preferences snapshot to the keyTombZhongyuanDay setting as an Int, so downstream only
 * ever receives 14 or 15.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ZhongyuanDayCollector(
    private val downstream: FlowCollector<Int>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Only 14 is kept as stored; anything else falls back to 15.
        val day = value[repository.keyTombZhongyuanDay].let {
            // A missing key gives null here, which also reaches the else branch and emits 15.
            when (it) {
                14 -> 14
                else -> 15
            }
        }
        downstream.emit(day)
    }
}
