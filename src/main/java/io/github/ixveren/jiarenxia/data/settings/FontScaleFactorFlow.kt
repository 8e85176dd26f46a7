/*
 * Exposes the font scale factor as a Float flow; every collect call subscribes to the preferences
 * source through a FontScaleFactorFlowCollector, which applies the legacy fallback and default.
 */
package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class FontScaleFactorFlow(
	private val source: Flow<Preferences>,
	private val repository: SettingsRepositoryImpl,
) : Flow<Float> {
	override suspend fun collect(collector: FlowCollector<Float>) {
		source.collect(FontScaleFactorFlowCollector(collector, repository))
	}
}
