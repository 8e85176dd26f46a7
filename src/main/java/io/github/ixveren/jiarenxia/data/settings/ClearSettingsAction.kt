/*
 * Removes every key from the given mutable preferences, so the settings readers fall back to their
 * defaults.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearSettingsAction {

    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.clear()
    }
}
