package io.github.ixveren.jiarenxia.ui.graph

/**
 * 一个家庭块：一组成员在图中占据的块，带世代、所在侧与网格位置。
 */
data class FamilyBlock(
    val id: String,
    val memberIds: List<String>, // 块内成员 id
    val generation: Int,
    val side: GraphSide,
    val row: Int,
    val column: Int,
    val corridorX: Float,
    val isAnchor: Boolean,     // 本块是否为锚点块
)
