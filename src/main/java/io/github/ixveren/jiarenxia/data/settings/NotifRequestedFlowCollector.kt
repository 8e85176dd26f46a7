/*
 * Emits the value stored under keyNotifRequested for each preferences snapshot, so a snapshot
 * lacking that key reads as false downstream.
 */
package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class NotifRequestedFlowCollector(
	private val downstream: FlowCollector<Boolean>,
	private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		downstream.emit(value[repository.keyNotifRequested] ?: false)
	}
}
