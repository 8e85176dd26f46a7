/*
 * Confirms a limited share scope by adding self to the selection and flagging, only once, any
 * members unreachable from self. It then commits the scope and refreshes the stage.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.ui.share.ShareScope

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * 限定选人确认：被选成员加上本人（[selfId]）。若有被选成员经关系边连不到本人，
 * 且尚未警告过，则记入 scopeWarn 提示并停下；否则清除警告、定下 [relScope] 并刷新阶段。
 */
internal suspend fun TapViewModel.confirmScopeSelection(st: TapUiState, selfId: String) {
    val sel = st.scopeSelected + selfId
    val ov = latestOverview ?: observeOverview().first()
    // An existing warning or a missing overview skips the check, so confirming again after a
    // warning commits the scope anyway.
    if (ov != null && st.scopeWarn == null) {
        val relPairs = ov.graph.relationships.map { it.sourcePersonId to it.targetPersonId }
        val disc = ShareScope.disconnected(sel, relPairs, selfId)
        if (disc.isNotEmpty()) {
            _ui.update { it.copy(scopeSelected = sel, scopeWarn = disc) }
            return
        }
    }
    relScope = sel
    _ui.update { it.copy(scopeSelected = sel, scopeWarn = null) }
    refreshStage()
}
