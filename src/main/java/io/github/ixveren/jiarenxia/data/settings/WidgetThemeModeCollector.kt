/*
 * Converts each Preferences snapshot to one WidgetThemeMode read from the repository's widget
 * theme mode key and emits it downstream.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WidgetThemeModeCollector<T>(
    private val downstream: FlowCollector<WidgetThemeMode>,
    private val repository: SettingsRepositoryImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // A missing key gives null here, so the elvis below yields SYSTEM without trying valueOf.
        val rawValue = prefs[repository.keyWidgetThemeMode]
        // Missing or unknown stored names fall back to the default
        val parsed = rawValue?.let { runCatching { WidgetThemeMode.valueOf(it) }.getOrDefault(WidgetThemeMode.SYSTEM) } ?: WidgetThemeMode.SYSTEM
        downstream.emit(parsed)
    }
}
