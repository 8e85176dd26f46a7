package io.github.ixveren.jiarenxia.data

import kotlinx.coroutines.flow.Flow

/**
 * Array factory for combine: creates an empty value array with one slot
 * per combined flow.
 */
private class PersonDetailFlowsArray(
    private val flows: Array<Flow<*>>,
) : Function0<Array<Any?>> {
    /**
     * Slots start null, with one slot per combined flow.
     */
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
