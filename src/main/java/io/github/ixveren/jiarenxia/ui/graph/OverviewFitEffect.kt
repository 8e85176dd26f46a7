/*
 * Fits all the content into the container while the overview flag is set, copying
 * GraphViewport.fitAll's scale and pan into the shared state.
 */
package io.github.ixveren.jiarenxia.ui.graph

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Overview: fits all the content (contentW x contentH) into the viewport.
 */
fun overviewFitEffect(
    contReady: Boolean,
    contentW: Float,
    contentH: Float,
    density: Density,
    overview: MutableState<Boolean>,
    container: MutableState<IntSize>,
    scale: MutableState<Float>,
    panX: MutableState<Float>,
    panY: MutableState<Float>,
) {
    // There is no handled marker, so each call reapplies the fit while overview stays true.
    if (!overview.value) return
    if (!contReady) return
    // Both dp values are turned into pixels with the current density.
    val vp = GraphViewport.fitAll(
        contentW, contentH,
        container.value.width.toFloat(), container.value.height.toFloat(),
        with(density) { 40.dp.toPx() }, padding = with(density) { 12.dp.toPx() },
    )
    scale.value = vp.scale; panX.value = vp.panX; panY.value = vp.panY
}
