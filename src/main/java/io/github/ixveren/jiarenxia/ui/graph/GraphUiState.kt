package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.domain.PersonOverview

/** 图视图 UI 状态 */
data class GraphUiState(
    val loading: Boolean = true,
    val model: GraphModel? = null,
    val byId: Map<String, PersonOverview> = emptyMap(),
    val selfId: String? = null,
    /** 当前网络分支筛选（默认全部） */
    val branch: GraphBranch = GraphBranch.ALL,
    /** 当前可用的分支（默认仅全部），供分支 tab 渲染 */
    val availableBranches: List<GraphBranch> = listOf(GraphBranch.ALL),
    /** 作用范围的锚点人 id */
    val scopeAnchorId: String? = null,
    /** 展开作用集的根集合 */
    val familyRoots: List<String> = emptyList(),
    /** 当前聚焦的节点 id */
    val focusedId: String? = null,
    /** 是否已展开过 */
    val hasExpanded: Boolean = false,
    /** 是否显示边上的关系字 */
    val showEdgeLabels: Boolean = false,
    /** 当前可展开的连接总数 */
    val connectedTotal: Int = 0,
    /** 可展开的分组 */
    val expandGroups: List<GraphVisibility.Group> = emptyList(),
    /** 当前作用范围的名称 */
    val scopeLabel: String? = null,
    /** 镜头事件序号 */
    val cameraSeq: Long = 0,
    /** 镜头目标人 id（可空） */
    val cameraTarget: String? = null,
    /** 镜头是否回到之前的快照 */
    val cameraRestore: Boolean = false,
)
