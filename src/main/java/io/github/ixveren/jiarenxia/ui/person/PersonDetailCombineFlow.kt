/*
 * Combines an array of flows into one flow of PersonDetailCombine through the coroutines library's
 * internal combine routine, which the file-level suppression makes callable; each emission wraps
 * the latest values from all sources.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.github.ixveren.jiarenxia.ui.person

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

internal class PersonDetailCombineFlow(
    private val flows: Array<Flow<*>>,
) : Flow<PersonDetailCombine> {
    override suspend fun collect(collector: FlowCollector<PersonDetailCombine>) {
        collector.combineInternal(
            flows = flows,
            arrayFactory = { arrayOfNulls<Any?>(flows.size) },
            transform = { emit(PersonDetailCombine(it)) },
        )
    }
}
