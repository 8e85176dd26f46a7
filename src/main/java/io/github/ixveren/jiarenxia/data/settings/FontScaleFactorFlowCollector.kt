package io.github.ixveren.jiarenxia.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class FontScaleFactorFlowCollector(
	private val downstream: FlowCollector<Float>,
	private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {

	/**
	 * A stored factor passes through unchanged, e.g. 1.3f emits 1.3f, and the legacy string is
	 * then never read.
	 */
	override suspend fun emit(
		value: Preferences
	) {

		val preferences = value

		// Prefer the numeric factor; otherwise derive it from the legacy string setting, else 1f.
		downstream.emit(
			preferences[repository.keyFontScaleFactor]
				?: preferences[repository.keyFontScale]?.let { legacyFontScaleFactor(it) }
				?: 1f
		)

	}

}
