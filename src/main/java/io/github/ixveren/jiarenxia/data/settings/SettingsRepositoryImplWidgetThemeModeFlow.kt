/*
 * Provides the widget theme mode as a Flow<WidgetThemeMode>: each collect call collects upstream,
 * routing every Preferences value through a WidgetThemeModeCollector built from the downstream
 * collector and impl.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of [WidgetThemeMode] read from the settings preferences.
 */
class SettingsRepositoryImplWidgetThemeModeFlow(
    private val upstream: Flow<Preferences>,
    private val impl: SettingsRepositoryImpl,
) : Flow<WidgetThemeMode> {
    override suspend fun collect(collector: FlowCollector<WidgetThemeMode>) {
        // The explicit Preferences type argument matches the element type of upstream.
        upstream.collect(WidgetThemeModeCollector<Preferences>(collector, impl))
    }
}
