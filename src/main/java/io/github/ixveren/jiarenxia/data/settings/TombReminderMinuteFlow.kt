/*
 * Exposes the tomb reminder minute as an Int flow by collecting upstream preferences through a
 * TombReminderMinuteCollector, which applies the default and the clamping.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TombReminderMinuteFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<Int> {

    /**
     * Each collect starts a fresh upstream collection, and nothing is read before that.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(
            TombReminderMinuteCollector(
                collector = collector,
                repository = repository,
            )
        )
    }
}
