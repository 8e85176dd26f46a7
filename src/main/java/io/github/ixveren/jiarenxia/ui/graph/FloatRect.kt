/*
 * Float rectangle whose center, size and union are recomputed from its four edges on every read.
 */
package io.github.ixveren.jiarenxia.ui.graph

/** 浮点坐标矩形。 */
data class FloatRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    val cx: Float get() = (left + right) / 2f
    val cy: Float get() = (top + bottom) / 2f
    val width: Float get() = right - left
    val height: Float get() = bottom - top
    /**
     * Returns the smallest box covering both, e.g. (0,0,2,2) with (1,1,5,3) gives (0,0,5,3).
     */
    fun union(o: FloatRect): FloatRect = FloatRect(
        minOf(left, o.left), minOf(top, o.top),
        maxOf(right, o.right), maxOf(bottom, o.bottom),
    )
}
