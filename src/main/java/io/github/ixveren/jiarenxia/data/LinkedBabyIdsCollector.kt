/*
 * Turns each list of pregnancy-baby link rows into the set of their baby person ids and passes
 * that set downstream.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.db.PregnancyBabyEntity
import kotlinx.coroutines.flow.FlowCollector

internal class LinkedBabyIdsCollector(
    private val downstream: FlowCollector<Set<String>>,
) : FlowCollector<List<PregnancyBabyEntity>> {
    override suspend fun emit(value: List<PregnancyBabyEntity>) {
        // Duplicate ids collapse into one entry, and an empty list emits an empty set.
        downstream.emit(value.map { it.babyPersonId }.toSet())
    }
}
