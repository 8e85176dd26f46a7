/*
 * Holds a list state and fixed index, and animates the list to that item when invoked.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.foundation.lazy.LazyListState

internal class AddRelationScrollToItem(private val listState: LazyListState, private val idx: Int) {
    /**
     * Suspends until the scroll animation ends, so it must run inside a coroutine.
     */
    suspend operator fun invoke() {
        listState.animateScrollToItem(idx)
    }
}
