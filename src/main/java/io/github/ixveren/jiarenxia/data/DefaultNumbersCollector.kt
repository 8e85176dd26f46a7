package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each list of phone numbers to the first active number per person
 * and emits the result downstream.
 */
class DefaultNumbersCollector<T>(
    private val downstream: FlowCollector<Map<String, String>>,
) : FlowCollector<List<PhoneNumberEntity>> {
    override suspend fun emit(value: List<PhoneNumberEntity>) {
        // Upstream order decides: the first ACTIVE row per person wins. Persons without an active
        // number are left out of the map.
        val defaultMap = value
            .filter { it.status == PhoneStatus.ACTIVE }
            .groupBy { it.personId }
            .mapValues { (_, list) -> list.first().number }
        downstream.emit(defaultMap)
    }
}
