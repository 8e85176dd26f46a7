/*
 * Reframes the self node's block once per new home request, writing the new scale and pan into the
 * shared state through focusBlockOf. handledHome keeps the last request served, so repeated calls
 * with the same homeReq value do nothing.
 */
package io.github.ixveren.jiarenxia.ui.graph

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

/**
 * Home request: each new homeReq value reframes the self node's block exactly once.
 */
fun homeRequestEffect(
    selfId: String?,
    contReady: Boolean,
    model: GraphModel,
    homeReq: MutableIntState,
    handledHome: MutableIntState,
    bounds: GraphEdgeRouting.Bounds,
    pxUnit: Float,
    container: MutableState<IntSize>,
    scale: MutableState<Float>,
    panX: MutableState<Float>,
    panY: MutableState<Float>,
) {
    // Zero means no request yet; for example, homeReq 3 with handledHome 3 returns here.
    if (homeReq.intValue == 0 || homeReq.intValue == handledHome.intValue) return
    val sid = selfId ?: return
    if (!contReady) return
    if (model.nodes.none { it.personId == sid }) return
    // This is marked only after every check passes, so a request made before the container is
    // ready or the self node exists is served on a later call.
    handledHome.intValue = homeReq.intValue
    focusBlockOf(model, bounds, pxUnit, container, scale, panX, panY, sid, true)
}
