/*
 * Forwards each emitted value to the wrapped collector after casting it to PersonEntity? and
 * converting it with toModel; null stays null, and other types fail the cast.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.toModel

import kotlinx.coroutines.flow.FlowCollector

class PersonMappingCollector<T>(
    private val collector: FlowCollector<Person?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val mapped = (value as PersonEntity?)?.toModel()
        collector.emit(mapped)
    }
}
