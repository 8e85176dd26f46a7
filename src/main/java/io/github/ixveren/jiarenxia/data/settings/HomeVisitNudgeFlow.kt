/*
 * Exposes the home-visit nudge setting as a Boolean flow; each collect call starts a fresh
 * collection of the preferences source via a HomeVisitNudgeFlowCollector.
 */
package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class HomeVisitNudgeFlow(
	private val source: Flow<Preferences>,
	private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		source.collect(HomeVisitNudgeFlowCollector(collector, repository))
	}
}
