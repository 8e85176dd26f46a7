/*
 * Exposes the NotifRequested setting as a Boolean flow; each collect call subscribes to the
 * preferences source, and a NotifRequestedFlowCollector maps every snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class NotifRequestedFlow(
	private val source: Flow<Preferences>,
	private val repository: SettingsRepositoryImpl,
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		source.collect(NotifRequestedFlowCollector(collector, repository))
	}
}
