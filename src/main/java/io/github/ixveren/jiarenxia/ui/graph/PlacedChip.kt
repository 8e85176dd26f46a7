/*
 * Records a chip placed in the graph: the fields saying what it stands for, plus a box whose
 * centre and far edges are derived from x, y, w and h.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.ui.graph.GraphVisibility.Dir
import io.github.ixveren.jiarenxia.ui.graph.GraphVisibility.Expand

/**
 * 已放置的芯片：方向、对齐、数量，以及它在图中的盒子（x/y/w/h）。
 */
data class PlacedChip(
    val dir: Dir,
    val align: Align,
    val count: Int,
    val expands: Set<Expand>,
    val reveals: Set<String>,
    val blockId: String,
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float,
) {
    /**
     * These getters recompute on every read, so for x=10 and w=40 cx is 30.
     */
    val cx: Float get() = x + w / 2f
    val cy: Float get() = y + h / 2f
    val right: Float get() = x + w
    val bottom: Float get() = y + h

    enum class Align { ABOVE, BELOW, LEFT, RIGHT }
}
