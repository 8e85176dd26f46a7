package io.github.ixveren.jiarenxia.ui.graph

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

/**
 * Camera by command: each cameraSeq value gives a single framing on cameraTarget (not
 * repeated on recomposition) and leaves the overview.
 */
fun cameraTargetEffect(
    cameraSeq: Long,
    cameraTarget: String?,
    contReady: Boolean,
    model: GraphModel,
    cameraRestore: Boolean,
    handledCam: MutableLongState,
    overview: MutableState<Boolean>,
    bounds: GraphEdgeRouting.Bounds,
    pxUnit: Float,
    container: MutableState<IntSize>,
    scale: MutableState<Float>,
    panX: MutableState<Float>,
    panY: MutableState<Float>,
) {
    // Any change in cameraSeq, up or down, counts as a new command.
    if (cameraSeq == handledCam.longValue) return
    val id = cameraTarget ?: return
    if (!contReady) return
    if (model.nodes.none { it.personId == id }) return
    // Marked only when the target exists and the container is ready; otherwise later calls retry
    // it.
    handledCam.longValue = cameraSeq
    // Leaving overview keeps the overview fit from overwriting this framing.
    overview.value = false
    focusBlockOf(model, bounds, pxUnit, container, scale, panX, panY, id, cameraRestore)
}
