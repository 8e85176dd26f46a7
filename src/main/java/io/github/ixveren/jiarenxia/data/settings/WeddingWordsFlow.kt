/*
 * Exposes the wedding-words setting as a Flow of String: each collect subscribes to the
 * preferences source through a new WeddingWordsCollector, which emits one string per snapshot.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WeddingWordsFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(WeddingWordsCollector(collector, repository))
    }
}
