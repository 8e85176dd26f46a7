/*
 * Maps each Preferences snapshot to one ThemeMode read from the repository's theme mode key.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeCollector<T>(
    private val downstream: FlowCollector<ThemeMode>,
    private val repository: SettingsRepositoryImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // The valueOf below needs the exact constant name, so a stored "light" misses and becomes
        // LIGHT only through the fallback.
        val rawValue = prefs[repository.keyThemeMode]
        // Missing or unknown stored names fall back to the default
        val parsed = rawValue?.let { runCatching { ThemeMode.valueOf(it) }.getOrDefault(ThemeMode.LIGHT) } ?: ThemeMode.LIGHT
        downstream.emit(parsed)
    }
}
