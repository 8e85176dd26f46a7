package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the default (first active) number per person, built from the
 * upstream flow of phone numbers.
 */
internal class DefaultNumbersFlow(
    private val upstream: Flow<List<PhoneNumberEntity>>,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        // Each collect starts its own upstream collection, and every upstream list becomes one
        // emitted map.
        upstream.collect(DefaultNumbersCollector<Map<String, String>>(collector))
    }
}
