/*
 * Forwards the home-visit nudge flag for each preferences snapshot; unlike the other Boolean
 * settings here, a missing keyHomeVisitNudge defaults to true.
 */
package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class HomeVisitNudgeFlowCollector(
	private val downstream: FlowCollector<Boolean>,
	private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		downstream.emit(value[repository.keyHomeVisitNudge] ?: true)
	}
}
