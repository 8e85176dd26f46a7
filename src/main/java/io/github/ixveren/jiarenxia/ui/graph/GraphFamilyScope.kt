/*
 * Works out which people each family-branch tab of the graph shows, centred on an anchor person
 * chosen per branch. anchorOf picks the anchor: self, the spouse, or a parent of self or spouse
 * matched by gender. visibleIds builds an ordered set outward from the anchor and removes IDs
 * missing from overview.byId. familyRoots orders group heads taken from that set, and available
 * keeps only the tabs whose anchor exists. The spouses and siblings helpers rescan
 * graph.relationships on every call.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.domain.FamilyOverview

/**
 * 各分支的可见成员计算。
 * 由 [anchorOf] 求出分支锚点，再围绕锚点裁出可见范围。
 */
object GraphFamilyScope {

    /** 固定的六个 Tab 顺序。 */
    val tabs: List<GraphBranch> = listOf(
        GraphBranch.ALL,
        GraphBranch.FATHER, GraphBranch.MOTHER,
        GraphBranch.SPOUSE,
        GraphBranch.SPOUSE_FATHER, GraphBranch.SPOUSE_MOTHER,
    )

    /**
     * ALL and SPOUSE get their own tab labels here; every other branch uses its own label.
     */
    fun labelOf(branch: GraphBranch): String = when (branch) {
        GraphBranch.ALL -> "我的家庭"
        GraphBranch.SPOUSE -> "配偶系"
        else -> branch.label
    }

    /**
     * SPOUSE edges are matched in either direction, then de-duplicated and sorted, so a caller's
     * firstOrNull always picks the lowest ID.
     */
    private fun spouses(graph: FamilyGraph, id: String): List<String> =
        graph.relationships
            .filter { it.type == RelationshipType.SPOUSE }
            .mapNotNull {
                when (id) {
                    it.sourcePersonId -> it.targetPersonId
                    it.targetPersonId -> it.sourcePersonId
                    else -> null
                }
            }
            .distinct()
            .sorted()

    /**
     * Explicit SIBLING edges are merged with the children of each parent, so sharing any one
     * parent is enough to count as a sibling.
     */
    private fun siblings(graph: FamilyGraph, id: String): MutableSet<String> {
        val direct = graph.relationships
            .filter { it.type == RelationshipType.SIBLING }
            .mapNotNull {
                when (id) {
                    it.sourcePersonId -> it.targetPersonId
                    it.targetPersonId -> it.sourcePersonId
                    else -> null
                }
            }
            .toMutableSet()
        GraphStructure.parentsOf(graph, id).forEach { pid ->
            direct.addAll(GraphStructure.childrenOf(graph, pid))
        }
        // This step is needed because the person is also one of their own parents' children.
        direct.remove(id)
        return direct
    }

    /**
     * 分支锚点：该分支以谁为中心裁范围。
     * ALL / SIBLINGS / DESCENDANTS 以自己为锚点。
     */
    fun anchorOf(overview: FamilyOverview, branch: GraphBranch): String? {
        val graph = overview.graph
        val selfId = overview.self.person.id
        // The spouse is the lowest-sorted spouse ID present in byId. When there is none, SPOUSE,
        // SPOUSE_FATHER and SPOUSE_MOTHER all resolve to null.
        val spouseId = spouses(graph, selfId).firstOrNull { it in overview.byId }
        
        return when (branch) {
            GraphBranch.ALL, GraphBranch.SIBLINGS, GraphBranch.DESCENDANTS -> selfId
            GraphBranch.SPOUSE -> spouseId
            GraphBranch.FATHER -> anchorOfParent(graph, overview, selfId, Gender.MALE)
            GraphBranch.MOTHER -> anchorOfParent(graph, overview, selfId, Gender.FEMALE)
            GraphBranch.SPOUSE_FATHER -> anchorOfParent(graph, overview, spouseId, Gender.MALE)
            GraphBranch.SPOUSE_MOTHER -> anchorOfParent(graph, overview, spouseId, Gender.FEMALE)
        }
    }

    private fun anchorOfParent(
        graph: FamilyGraph,
        overview: FamilyOverview,
        pid: String?,
        gender: Gender
    ): String? {
        // A missing spouse carries through as null, so spouse-parent branches have no anchor.
        if (pid == null) return null
        // 按 ID 排序后取第一个性别匹配的父/母
        return GraphStructure.parentsOf(graph, pid).sorted()
            .firstOrNull { overview.byId[it]?.person?.gender == gender }
    }

    /**
     * 该分支可见的关系图节点 ID 集合（画布裁剪白名单）。
     *
     * 以锚点为中心：锚点及其兄弟姐妹、父母、祖父母、父母的兄弟姐妹，
     * 父母辈向下三层、锚点辈向下两层的后代，以及上述所有人的配偶。
     */
    fun visibleIds(overview: FamilyOverview, branch: GraphBranch): Set<String> {
        val selfId = overview.self.person.id
        val anchor = anchorOf(overview, branch)
            ?: return setOf(selfId) // 无锚点（如父亲不存在）则返回自己

        val graph = overview.graph
        // selfId is always seeded, even when the anchor is someone else, and the linked set keeps
        // insertion order.
        val visible = linkedSetOf(anchor, selfId)

        // 取出锚点的亲代（父/母）
        val parents = GraphStructure.parentsOf(graph, anchor)
        // 取出锚点的兄弟姐妹
        val anchorSibs = siblings(graph, anchor)

        // 将兄弟姐妹与亲代展示出来
        visible.addAll(anchorSibs)
        visible.addAll(parents)

        // 展示亲代的亲本（祖父辈）
        val grandparents = parents.flatMap { GraphStructure.parentsOf(graph, it) }
        visible.addAll(grandparents)

        // 展示亲代的兄弟姐妹（叔伯姑姨辈）
        val parentSibs = parents.flatMap { siblings(graph, it) }
        visible.addAll(parentSibs)

        // 1. 以亲代及其兄弟姐妹为根节点，向下延伸 3 层
        val branchRoots = buildSet {
            addAll(parents)
            addAll(parentSibs)
        }.distinct()
        // Parents and their siblings are roots three levels deep. Level 1 is the anchor's
        // generation, level 2 their children and level 3 grandchildren.
        visibleIdsDescendants(visible, graph, branchRoots, downDepth = 3)

        // 2. 以锚点及其兄弟姐妹为根节点，向下延伸 2 层（展示锚点的子女、兄弟姐妹的子女，即侄辈与孙辈）
        visibleIdsDescendants(visible, graph, anchorSibs + anchor, downDepth = 2)

        // 3. 将出现在可见集合里的所有人的配偶展示出来
        val leaves = visible.toList()
        // Iterating a snapshot avoids changing the set while looping. Spouses added here are not
        // themselves expanded.
        for (p in leaves) {
            visible.addAll(spouses(graph, p))
        }

        // 找出以锚点为父/母的本人或配偶，展示其另一位父/母
        val spouseOf = when (branch) {
            GraphBranch.FATHER -> selfId
            GraphBranch.MOTHER -> selfId
            // Only a spouse whose own parents include the anchor is chosen. It can differ from the
            // spouse that anchorOf picked.
            GraphBranch.SPOUSE_FATHER -> spouses(graph, selfId).firstOrNull { 
                anchor in GraphStructure.parentsOf(graph, it)
            }
            GraphBranch.SPOUSE_MOTHER -> spouses(graph, selfId).firstOrNull { 
                anchor in GraphStructure.parentsOf(graph, it)
            }
            else -> null
        }

        spouseOf?.let { spouse ->
            val otherParentGender = when (branch) {
                GraphBranch.FATHER -> Gender.FEMALE
                GraphBranch.MOTHER -> Gender.MALE
                GraphBranch.SPOUSE_FATHER -> Gender.FEMALE
                GraphBranch.SPOUSE_MOTHER -> Gender.MALE
                else -> null
            }
            // The other parent is looked for with the gender opposite the anchor's. It is added
            // after the spouse pass, so its own spouses are not added.
            if (otherParentGender != null) {
                val otherParents = GraphStructure.parentsOf(graph, spouse)
                    .filter { overview.byId[it]?.person?.gender == otherParentGender }
                visible.addAll(otherParents)
            }
        }

        // Any collected ID without an entry in byId is dropped here.
        return visible.filter { it in overview.byId }.toSet()
    }

    /** 沿亲子方向向下探出 [downDepth] 层，加入对应的节点。 */
    private fun visibleIdsDescendants(
        visible: MutableSet<String>,
        graph: FamilyGraph,
        roots: Collection<String>,
        downDepth: Int
    ) {
        var frontier = roots.toSet()
        repeat(downDepth) {
            // The frontier is replaced on each level, and the roots themselves are never added
            // here. For example, depth 2 from {A} adds A's children, then their children.
            frontier = frontier.flatMap { GraphStructure.childrenOf(graph, it) }.toSet()
            visible.addAll(frontier)
        }
    }

    /** 存在锚点、可显示 Tab 的分支。 */
    fun available(overview: FamilyOverview): List<GraphBranch> =
        tabs.filter { anchorOf(overview, it) != null }

    /**
     * 分支家庭分组的根成员。
     *
     * 依次添加锚点的双亲及其兄弟姐妹，已添加成员的配偶不再单独成组。
     */
    fun familyRoots(overview: FamilyOverview, branch: GraphBranch): List<String> {
        // The ALL tab has no family grouping.
        if (branch == GraphBranch.ALL) return emptyList()

        val anchor = anchorOf(overview, branch) ?: return emptyList()
        val graph = overview.graph
        val visible = visibleIds(overview, branch)

        val seen = linkedSetOf<String>()
        val roots = mutableListOf<String>()

        // false sorts before true, so male parents come first, then ties are broken by ID.
        val parents = GraphStructure.parentsOf(graph, anchor).sortedWith(
            compareBy({ overview.byId[it]?.person?.gender != Gender.MALE }, { it })
        )

        // 按照：父、父的兄弟姐妹、母、母的兄弟姐妹 的顺序添加
        parents.forEach { pid ->
            listOf(pid).plus(siblings(graph, pid).sorted()).forEach { m ->
                if (m in visible && seen.add(m)) {
                    // seen.add rejects anyone already placed. Marking spouses as seen means that
                    // if the two parents are recorded as spouses, adding the father keeps the
                    // mother from heading a group, though her siblings still can.
                    roots += m
                    // 同时标记其伴侣已处于已添加状态，避免冗余重复
                    seen += spouses(graph, m)
                }
            }
        }

        return roots
    }
}
