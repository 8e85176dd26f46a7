/*
 * Turns each Preferences snapshot into one JrxStyle for the downstream collector, reading the
 * repository's theme style key.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import kotlinx.coroutines.flow.FlowCollector

class JrxStyleCollector<T>(
    private val downstream: FlowCollector<JrxStyle>,
    private val repository: SettingsRepositoryImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any upstream value that is not Preferences throws ClassCastException here, which ends
        // the collection.
        val prefs = value as Preferences
        val rawValue = prefs[repository.keyThemeStyle]
        // Missing or unknown stored names fall back to the default
        val parsed = rawValue?.let { runCatching { JrxStyle.valueOf(it) }.getOrDefault(JrxStyle.JIASHU) } ?: JrxStyle.JIASHU
        downstream.emit(parsed)
    }
}
