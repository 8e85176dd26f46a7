/*
 * Maps each preferences snapshot to the elder-mode Boolean and forwards it downstream; a snapshot
 * without keyElderMode yields false.
 */
package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ElderModeFlowCollector(
	private val downstream: FlowCollector<Boolean>,
	private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		downstream.emit(value[repository.keyElderMode] ?: false)
	}
}
