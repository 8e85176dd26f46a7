package io.github.ixveren.jiarenxia.ui.graph

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * The 3 branches of centring / initial fit: (1) search focus, (2) initial framing on the
 * self node, (3) reframing of the self block when the geometry changes.
 */
fun focusCenterEffect(
    contReady: Boolean,
    geomKey: String,
    focusedId: String?,
    contentKey: String,
    model: GraphModel,
    selfId: String?,
    lastGeom: MutableState<String>,
    centeredKey: MutableState<String>,
    handledFocusId: MutableState<String?>,
    bounds: GraphEdgeRouting.Bounds,
    pxUnit: Float,
    container: MutableState<IntSize>,
    scale: MutableState<Float>,
    panX: MutableState<Float>,
    panY: MutableState<Float>,
    routing: GraphEdgeRouting.Routing,
    density: Density,
) {
    // Without a ready container there is no viewport to compute the framing on.
    if (!contReady) return
    // lastGeom records the last geometry already framed.
    val geomSame = lastGeom.value == geomKey
    // (1) Search focus: centre the focused node in the viewport, keeping the scale.
    if (focusedId != null) {
        // Skips only when content, geometry and this focus id were all handled already; a change
        // in any of them re-centres.
        if (centeredKey.value == contentKey && geomSame && handledFocusId.value == focusedId) return
        // A focus id missing from the model leaves the viewport and keys untouched, so the focus
        // is retried on a later call.
        val n = model.nodes.firstOrNull { it.personId == focusedId } ?: return
        val xpx = cx(bounds, pxUnit, n)
        val ypx = cy(bounds, pxUnit, n)
        val vp = GraphViewport.centerOn(
            xpx, ypx,
            container.value.width.toFloat(), container.value.height.toFloat(),
            scale.value,
        )
        scale.value = vp.scale; panX.value = vp.panX; panY.value = vp.panY
        // Recording all three keys keeps the next call from re-centring the same focus.
        centeredKey.value = contentKey; lastGeom.value = geomKey; handledFocusId.value = focusedId
        return
    }
    // No active focus: clear the focus trace so that returning to the same focus re-centres.
    handledFocusId.value = null
    // (2) New content without focus: initial framing on the self node.
    if (centeredKey.value != contentKey) {
        // Returning leaves centeredKey stale, so the initial fit runs once the own node appears.
        if (model.nodes.none { it.personId == selfId }) return
        val vp = initialViewport(model, routing, pxUnit, density, selfId, container, bounds)
        scale.value = vp.scale; panX.value = vp.panX; panY.value = vp.panY
        centeredKey.value = contentKey; lastGeom.value = geomKey
    } else if (!geomSame) {
        // (3) Same content, new geometry: reframe the self block.
        selfId?.let { self -> focusBlockOf(model, bounds, pxUnit, container, scale, panX, panY, self, false) }
        // Recorded even when selfId is null, so the same geometry never triggers this reframe
        // again.
        lastGeom.value = geomKey
    }
}
