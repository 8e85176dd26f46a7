/*
 * Presents an upstream flow of link-row lists as a flow of baby-id sets, converting each emission
 * through LinkedBabyIdsCollector.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.db.PregnancyBabyEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LinkedBabyIdsFlow(
    private val upstream: Flow<List<PregnancyBabyEntity>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Each call to collect starts a new upstream collection.
        upstream.collect(LinkedBabyIdsCollector(collector))
    }
}
