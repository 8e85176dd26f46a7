/*
 * Holds the share-scope screen state; every field except branch has a default, so a new state
 * starts loading on the Picking step with nothing selected.
 */
package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.ui.graph.GraphBranch

data class ShareScopeUiState(
    val loading: Boolean = true,
    val branch: GraphBranch,
    val availableBranches: List<GraphBranch> = listOf(GraphBranch.ALL),
    val items: List<PersonPickItem> = emptyList(),
    val selected: Set<String> = emptySet(),
    val selfId: String? = null,
    val selfName: String = "",
    val step: ShareScopeStep = ShareScopeStep.Picking,
    val message: String? = null,
)
