package io.github.ixveren.jiarenxia.ui.graph

/**
 * 一个节点在关系图里的位置（左上角 x,y）。
 *
 * [cx]/[cy] 是节点中心；[right]/[bottom] 是右下角。[w]/[h] 表示卡片尺寸。
 */
data class GraphNode(
    val personId: String,
    val x: Float,
    val y: Float,
    val generation: Int,
    /** 所属家庭块 id；空串 = 未分块。 */
    val blockId: String = "",
    /** 该节点的卡片宽度（世界坐标）；默认 72。 */
    val w: Float = 72f,
    /** 卡片高度；默认 96。 */
    val h: Float = 72f + 20f + 4f,
) {
    /** 节点中心 x（世界坐标）。 */
    val cx: Float get() = x + w / 2f
    /** 节点中心 y（世界坐标）。 */
    val cy: Float get() = y + h / 2f
    /** 右下角 x。 */
    val right: Float get() = x + w
    /** 右下角 y。 */
    val bottom: Float get() = y + h
}
