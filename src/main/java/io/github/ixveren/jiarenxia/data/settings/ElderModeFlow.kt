/*
 * Exposes the elder-mode setting as a Boolean flow; each collect call subscribes to the
 * preferences source again, wrapped in an ElderModeFlowCollector that maps every snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ElderModeFlow(
	private val source: Flow<Preferences>,
	private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		source.collect(ElderModeFlowCollector(collector, repository))
	}
}
