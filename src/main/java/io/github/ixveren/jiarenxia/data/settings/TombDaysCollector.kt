/*
 * Turns each Preferences snapshot into a set of TombDay values from keyTombDays, falling back to
 * TombPrefs.DEFAULT_DAYS only when the key is missing.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.domain.tomb.TombPrefs
import kotlinx.coroutines.flow.FlowCollector

class TombDaysCollector(
    private val downstream: FlowCollector<Set<TombDay>>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val stored = value[repository.keyTombDays]
        val days = if (stored != null) {
            // Names matching no TombDay entry are dropped, so a stored set of only unknown names
            // yields an empty set, not the defaults.
            stored.mapNotNull { name ->
                TombDay.entries.firstOrNull { it.name == name }
            }.toSet()
        } else {
            TombPrefs.DEFAULT_DAYS
        }
        downstream.emit(days)
    }
}
