package io.github.ixveren.jiarenxia.ui.graph

/**
 * 一个代际带：某一世代所占的若干行。
 */
data class GraphBand(
    val generation: Int,
    val top: Float,              // 频带顶
    val rows: Int,               // 行数
    val rowTops: List<Float>,    // 每行行顶 y
    val rowHeights: List<Float>, // 每行行高
    val rowLabels: List<String> = emptyList(), // 每行标签（与 rowTops 同索引），可留空
) {
    /** 频带底：最后一行下沿。 */
    val bottom: Float get() = rowTops.last() + rowHeights.last()

    /** 指定 row 的下沿 y。row >= rows 时回落到频带底。 */
    fun rowBottom(r: Int): Float =
        if (r < rows) rowTops[r] + rowHeights[r] else bottom
}
