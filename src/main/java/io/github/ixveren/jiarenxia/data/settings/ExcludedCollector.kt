/*
 * Adapts each Preferences snapshot to the stored keyTombExcluded string set, emitting an empty set
 * downstream when that entry is absent.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ExcludedCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[repository.keyTombExcluded] ?: emptySet())
    }
}
