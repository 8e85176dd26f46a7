/*
 * Supplies a new array with one null slot per given flow on each call.
 */
package io.github.ixveren.jiarenxia.ui.person

import kotlinx.coroutines.flow.Flow

class CombineArrayProvider(private val flows: Array<Flow<*>>) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
