/*
 * Turns each preferences snapshot into the update-check-enabled flag for the wrapped collector,
 * using the stored value whenever the key is present.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import io.github.ixveren.jiarenxia.data.update.UpdateChecker
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateCheckEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    /**
     * channelOf runs only when the key is absent, and again for each such snapshot, so a stored
     * true or false always takes precedence over the channel default.
     */
    override suspend fun emit(value: Preferences) {
        // When unset, update checks are on for every channel except "release".
        collector.emit(value[repository.keyUpdateCheckEnabled] ?: (UpdateChecker.channelOf("com.jiarenxia.app.demo") != "release"))
    }
}
