/*
 * Adapts a flow of nullable PersonEntity values into a flow of nullable Person models by
 * converting each value as it is collected through PersonMappingCollector.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.data.db.PersonEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedSelfPersonFlow(
    private val upstream: Flow<PersonEntity?>,
) : Flow<Person?> {
    override suspend fun collect(collector: FlowCollector<Person?>) {
        upstream.collect(PersonMappingCollector(collector))
    }
}
