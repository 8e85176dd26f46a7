package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.model.RelationshipType

/**
 * 图上一条连线：起点 [fromId]、终点 [toId]、关系类型 [type] 与可选的覆盖标签 [label]。
 */
data class GraphEdge(
    val fromId: String,
    val toId: String,
    val type: RelationshipType,
    /** 覆盖标签；null 表示不覆盖。 */
    val label: String? = null,
)
