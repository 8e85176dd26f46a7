/*
 * Holds one finished graph layout and answers lookups on it: which family block a person is in,
 * and world-coordinate bounding boxes for a set of people or for a whole block. The conflict list
 * and the person-to-block map are built lazily on first access and then reused, so later changes
 * to the backing lists are not reflected. focusBlockOf chains blockOf, rectOfNodes and the block's
 * chips.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.model.RelationshipType

/**
 * 关系图的完整布局结果。
 *
 *  - [nodes]：节点位置 + [GraphNode.blockId] / 尺寸。
 *  - [blocks]：家庭块。
 *  - [expandChips]：块的展开胶囊。
 *  - [bands]：世代泳道条带。
 *  - [groupLabels] / [laneMarks]：泳道分组标签 / 泳道标注。
 *  - [collapsedCount]：被折叠的成员数。
 *  - [unconnectedCount]：未连通的成员数。
 *  - [parentGenerationConflicts]：父母/子女边中子代代次不大于父代代次的边。
 */
data class GraphModel(
    val nodes: List<GraphNode>,
    val edges: List<GraphEdge>,
    val unconnectedCount: Int,
    val bands: List<GraphBand> = emptyList(),
    val blocks: List<FamilyBlock> = emptyList(),
    val collapsedCount: Int = 0,
    val expandChips: List<PlacedChip> = emptyList(),
    val groupLabels: List<GraphNote> = emptyList(),
    val laneMarks: List<GraphNote> = emptyList(),
) {
    /**
     * PARENT edges are read as parent→child and CHILD edges as child→parent, so both become a
     * (parent, child) pair. An edge is flagged when the child's generation is not greater, e.g.
     * parent 2 and child 2. Other edge types, and endpoints with no node, are skipped.
     */
    val parentGenerationConflicts: List<GraphEdge> by lazy {
        val genOf = HashMap<String, Int>()
        for (n in nodes) genOf[n.personId] = n.generation
        edges.filter { e ->
            val parent = when (e.type) {
                RelationshipType.PARENT -> e.fromId to e.toId
                RelationshipType.CHILD -> e.toId to e.fromId
                else -> null
            } ?: return@filter false
            val gp = genOf[parent.first] ?: return@filter false
            val gc = genOf[parent.second] ?: return@filter false
            gc <= gp
        }
    }
    /** 人 → 所属块（O(1)；由块的成员集合派生）。 */
    private val blockOfMap: Map<String, FamilyBlock> by lazy {
        // If an id is listed in several blocks, the last block in list order wins.
        HashMap<String, FamilyBlock>().also { m -> for (b in blocks) for (id in b.memberIds) m[id] = b }
    }

    fun blockOf(personId: String): FamilyBlock? = blockOfMap[personId]

    /** 给定成员集合的包围盒（世界坐标）；没有匹配的节点时返回 null。 */
    fun rectOfNodes(ids: Iterable<String>): FloatRect? {
        var r: FloatRect? = null
        for (id in ids) {
            // Linear search for each id, so the cost is ids × nodes. Ids with no node are skipped,
            // and an empty or fully unmatched set returns null.
            val n = nodes.find { it.personId == id } ?: continue
            val nr = FloatRect(n.x, n.y, n.right, n.bottom)
            r = r?.union(nr) ?: nr
        }
        return r
    }

    /**
     * 该人所在家庭块的世界坐标包围盒：该块成员 + 属于该块的展开胶囊。
     * 人不在任何块或块成员没有节点时返回 null。
     */
    fun focusBlockOf(personId: String): FloatRect? {
        val b = blockOf(personId) ?: return null
        var r = rectOfNodes(b.memberIds) ?: return null
        for (c in expandChips) {
            // Only chips whose blockId equals this block's id widen the box.
            if (c.blockId == b.id) r = r.union(FloatRect(c.x, c.y, c.right, c.bottom))
        }
        return r
    }
}
