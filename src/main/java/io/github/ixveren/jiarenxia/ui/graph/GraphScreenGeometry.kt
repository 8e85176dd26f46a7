/*
 * Maps graph world coordinates to content pixels by subtracting the bounds' top-left corner and
 * multiplying by pxUnit. For example, a node with cx 10, bounds.left 4 and pxUnit 3 lands at x 18.
 * cx and cy apply this to a single node. focusBlockOf turns a target rectangle into scale and pan
 * and writes them into the shared camera state. initialViewport builds the starting viewport from
 * the whole graph's pixel size and the self node's center.
 */
package io.github.ixveren.jiarenxia.ui.graph

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/*
 * 图区的几何换算（供各镜头 Effect 使用）：世界坐标 → 图内容像素 = (世界坐标 − 包围盒左上角) × pxUnit。
 */

/** 节点中心的内容像素 x。 */
internal fun cx(bounds: GraphEdgeRouting.Bounds, pxUnit: Float, n: GraphNode): Float = (n.cx - bounds.left) * pxUnit

/** 节点中心的内容像素 y。 */
internal fun cy(bounds: GraphEdgeRouting.Bounds, pxUnit: Float, n: GraphNode): Float = (n.cy - bounds.top) * pxUnit

/**
 * 镜头对准该人所在的家庭块（不在块里时对准其节点）：块中心水平居中、垂直放在 45% 处。
 * [preserveScale] 为 true 时沿用当前缩放。
 */
internal fun focusBlockOf(
    model: GraphModel,
    bounds: GraphEdgeRouting.Bounds,
    pxUnit: Float,
    container: MutableState<IntSize>,
    scale: MutableState<Float>,
    panX: MutableState<Float>,
    panY: MutableState<Float>,
    personId: String,
    preserveScale: Boolean,
) {
    // Tries the person's family block first, then a rectangle around just their node; if both are
    // null the camera state is left unchanged.
    val r = model.focusBlockOf(personId) ?: model.rectOfNodes(listOf(personId)) ?: return
    // The rectangle center uses the same world-to-pixel formula as cx and cy. The current scale is
    // passed in so that focusRegion can keep it when preserveScale is true.
    val vp = GraphViewport.focusRegion(
        (r.cx - bounds.left) * pxUnit, (r.cy - bounds.top) * pxUnit,
        container.value.width.toFloat(), container.value.height.toFloat(),
        scale.value, preserveScale,
    )
    // Scale and both pans are written together, so observers never see a new scale paired with an
    // old pan.
    scale.value = vp.scale; panX.value = vp.panX; panY.value = vp.panY
}

/** 默认视图：整图放得下就居中，否则以本人节点居中（见 [GraphViewport.initial]）。 */
internal fun initialViewport(
    model: GraphModel,
    routing: GraphEdgeRouting.Routing,
    pxUnit: Float,
    density: Density,
    selfId: String?,
    container: MutableState<IntSize>,
    bounds: GraphEdgeRouting.Bounds,
): GraphViewport.Viewport {
    // first throws if no node's personId equals selfId, so the self node must be in the model
    // before this is called.
    val self = model.nodes.first { it.personId == selfId }
    // The graph's pixel size comes from routing.bounds, while the self center uses the bounds
    // parameter. The 12dp value is converted to pixels with the current density.
    return GraphViewport.initial(
        routing.bounds.width * pxUnit, routing.bounds.height * pxUnit,
        container.value.width.toFloat(), container.value.height.toFloat(),
        cx(bounds, pxUnit, self), cy(bounds, pxUnit, self),
        with(density) { 12.dp.toPx() },
    )
}
