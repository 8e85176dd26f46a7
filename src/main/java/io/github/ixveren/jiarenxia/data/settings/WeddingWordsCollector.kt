/*
 * Maps each preferences snapshot to the stored wedding-words string and hands it to the wrapped
 * collector.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import kotlinx.coroutines.flow.FlowCollector

internal class WeddingWordsCollector(
    private val collector: FlowCollector<String>,
    private val repository: SettingsRepositoryImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Without a stored value, it emits WeddingWords.DEFAULT combined by WeddingWords.join, so
        // downstream always receives a string.
        collector.emit(value[repository.keyWeddingWords] ?: WeddingWords.join(WeddingWords.DEFAULT))
    }
}
