/*
 * Decides which people of a family graph are shown, which placeholder slots are left unexpanded,
 * and how the pending expand actions are grouped. compute starts from the anchors plus their
 * parents and children. It then keeps applying expand intents whose anchor is already visible,
 * merging whole link blocks, until nothing changes. Chips and groups are both derived from the
 * final visible set. expandPathTo calls compute repeatedly and adds one ALL expansion per round,
 * while expandAll builds one ALL expansion for every candidate. The object keeps no state; every
 * call works only on its arguments.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.domain.FamilyOverview
import kotlin.math.abs

/**
 * 关系网图的可见性引擎：默认只显示锚点及其直系双亲、直系子女；
 * 点某人的展开动作时，把由他关联出去的相邻组块（按整组）并入视图。
 */
object GraphVisibility {

    /** 展开方向：上辈 / 同辈 / 下辈 / 全部关联。 */
    enum class Dir { UP, SAME, DOWN, ALL }

    /** 一次展开意图：已见成员 anchor 沿方向 dir 把相邻链接组块并进视图。 */
    data class Expand(val anchor: String, val dir: Dir)

    /** 一个未展开占位槽（blockId, dir）：expands 是点它会执行的展开；reveals 是它将并入的未可见候选。 */
    data class Chip(
        val blockId: String,
        val dir: Dir,
        val count: Int,
        val expands: Set<Expand>,
        val reveals: Set<String>,
    )

    /**
     * 我的分组：按「归属人 + 称谓」合并的可展开组。
     * addCount 为组内尚未可见且未被前面分组计过的人数；expanded 表示组内成员已全部可见；focusId 为组内首个成员。
     */
    data class Group(
        val label: String,
        val expands: Set<Expand>,
        val addCount: Int,
        val expanded: Boolean,
        val focusId: String,
    )

    /**
     * collapsedCount is the number of candidates left out of visibleIds.
     */
    data class Result(
        val visibleIds: Set<String>,
        val chips: List<Chip>,
        val groups: List<Group>,
        val collapsedCount: Int,
    )

    /** 默认视图：锚点 ∪ 锚点的直系双亲 ∪ 锚点的直系子女。 */
    fun defaultIds(overview: FamilyOverview, anchors: GraphStructure.Anchors): Set<String> {
        val g = overview.graph
        /**
         * Parents and children are not checked against the candidate set here; compute intersects
         * the result with its candidates afterwards.
         */
        return buildSet {
            addAll(anchors.ids)
            anchors.ids.forEach { a ->
                addAll(GraphStructure.parentsOf(g, a))
                addAll(GraphStructure.childrenOf(g, a))
            }
        }
    }

    /** 合法候选 = gens 已映射代数且存在于 byId 中的人。 */
    private fun candidates(overview: FamilyOverview, gens: Map<String, Int>): Set<String> =
        gens.keys.filter { overview.byId.containsKey(it) }.toSet()

    /** reveal(anchor,dir)：anchor 沿 dir 方向的相邻人所属完整链接组块的全体成员；anchor 无代数则为空。 */
    private fun reveal(
        anchor: String, dir: Dir, gens: Map<String, Int>,
        adjacency: Map<String, Set<String>>, fullBlocks: Map<String, GraphStructure.Block>,
    ): Set<String> {
        // An anchor with no generation reveals nothing, so every direction test below compares two
        // known numbers.
        val ga = gens[anchor] ?: return emptySet()
        return buildSet {
            (adjacency[anchor] ?: emptySet()).forEach { nb ->
                if (nb == anchor) return@forEach
                // Neighbours with no generation are skipped.
                val gb = gens[nb] ?: return@forEach
                val ok = when (dir) {
                    // Example: with the anchor at generation 0, a neighbour at -1 passes UP, one
                    // at 1 passes DOWN, and one at 0 passes SAME.
                    Dir.UP -> gb < ga
                    Dir.DOWN -> gb > ga
                    Dir.SAME -> gb == ga
                    Dir.ALL -> true
                }
                // compute passes its per-person block map here, so a neighbour that belongs to no
                // block adds nothing, not even itself.
                if (ok) fullBlocks[nb]?.let { addAll(it.memberIds) }
            }
        }
    }

    /**
     * 由默认常驻 + 已展开集合（可选 focus 定位），算出可见集、未展开占位槽与我的分组。
     * 展开按整组并入，不做逐人剪枝。
     */
    fun compute(
        overview: FamilyOverview,
        gens: Map<String, Int>,
        expanded: Set<Expand>,
        focusedId: String? = null,
    ): Result {
        val all = candidates(overview, gens)
        val anchors = GraphStructure.anchorsOf(overview.graph, overview.self.person.id)
        val adjacency = GraphStructure.adjacency(overview.graph)
        val fullBlocks = GraphStructure.blocksOf(overview.graph, gens, all, overview.byId)
        // toMap keeps the last pair for a duplicate key, so a person listed in several blocks maps
        // to the last of those blocks.
        val blockOf = fullBlocks.flatMap { b -> b.memberIds.map { it to b } }.toMap()

        // —— 可见集：默认常驻 ∩ 合法候选；反复把 expanded 里 anchor 已可见的组块并进来直到不动点。
        val visible = LinkedHashSet<String>()
        visible.addAll(defaultIds(overview, anchors).intersect(all))
        // Fixed-point loop: an expansion whose anchor becomes visible only through another
        // expansion takes effect on a later pass. Visible only grows inside the candidate set, so
        // the loop ends.
        var changed = true
        while (changed) {
            changed = false
            for (e in expanded) {
                if (e.anchor !in visible) continue
                if (visible.addAll(reveal(e.anchor, e.dir, gens, adjacency, blockOf).intersect(all))) changed = true
            }
        }
        // 定位到隐藏的人：把它所在整组并进视图；无所属组块时只并入它自己。
        if (focusedId != null && focusedId in all && focusedId !in visible) {
            // A focused person who is already visible, or who is not a candidate, changes nothing.
            blockOf[focusedId]?.let { visible.addAll(it.memberIds) } ?: visible.add(focusedId)
        }
        // Removes any focus-block member that lies outside the candidate set.
        visible.retainAll(all)

        // —— 未并入占位槽：可见成员沿 dir 有未进视图的人 → 该成员所属的 (可见组块, dir) 一槽；reveals = 该槽未并入的候选。
        val visBlocks = GraphStructure.blocksOf(overview.graph, gens, visible, overview.byId)
        // These blocks are rebuilt from the visible people only, so a chip's blockId names a
        // visible block rather than a full block.
        val visBlockOf = visBlocks.flatMap { b -> b.memberIds.map { it to b } }.toMap()
        val chips = mutableListOf<Chip>()
        val chipKeys = HashMap<Pair<String, Dir>, Pair<MutableSet<Expand>, MutableSet<String>>>()
        for (v in visible) {
            // A visible person who is in no visible block gets no chip.
            val vb = visBlockOf[v] ?: continue
            // ALL never produces a chip; only the three concrete directions do.
            for (d in listOf(Dir.UP, Dir.SAME, Dir.DOWN)) {
                val add = reveal(v, d, gens, adjacency, blockOf).intersect(all) - visible
                if (add.isEmpty()) continue
                // Keying by (visible block, dir) merges all members of one block into one chip per
                // direction. count is the size of the union of their reveals.
                val key = vb.id to d
                val (expandsSet, revealsSet) = chipKeys.getOrPut(key) { mutableSetOf<Expand>() to mutableSetOf() }
                expandsSet += Expand(v, d)
                revealsSet += add
            }
        }
        for ((bd, pair) in chipKeys) {
            val (expands, reveals) = pair
            chips += Chip(bd.first, bd.second, reveals.size, expands.toSet(), reveals.toSet())
        }
        // Sorting by block id and then direction rank keeps chip order independent of hash-map
        // iteration.
        chips.sortWith(compareBy({ it.blockId }, { dirRank(it.dir) }))

        // —— 分组：label = 归属人 + 称谓；同 label+dir 的展开动作合并为一组。

        /** 分组累加器。 */
        data class Acc(
            val label: String,
            val expands: MutableSet<Expand>,
            val members: LinkedHashSet<String>,
            val dir: Dir,
            val ownerRank: Int,
        )

        // Insertion-ordered, keyed by (label, dir), so that different people who produce the same
        // label share one accumulator.
        val groupAcc = LinkedHashMap<Pair<String, Dir>, Acc>()
        val selfId = overview.self.person.id
        val spouseId = anchors.partnerId
        // Falls back to the literal spouse word when there is no partner or the partner is not in
        // byId.
        val spouseTitle = spouseId?.let { overview.byId[it]?.displayTitle } ?: "配偶"
        // 确定顺序遍历可见成员：先代数绝对值、再代数、再 id。
        val orderedVisible = visible.sortedWith(compareBy({ abs(gens[it] ?: 0) }, { gens[it] ?: 0 }, { it }))
        // Example: generations 0, 1 and -1 are visited as 0, -1, 1, because absolute value is
        // compared first and the signed value second.
        for (v in orderedVisible) {
            listOf(Dir.SAME, Dir.UP, Dir.DOWN).forEach { d ->
                val members = LinkedHashSet<String>()
                members += reveal(v, d, gens, adjacency, blockOf).intersect(all)
                if (members.isEmpty()) return@forEach
                val expandedKey = Expand(v, d)
                // Skips a direction only when it was never expanded and adds nobody. Groups
                // therefore cover both pending and already-taken expansions.
                if (expandedKey !in expanded && members.all { it in visible }) return@forEach
                // 归属人按当前可见集判定，随可见集变化而改名。
                val (owner, rank) = when (d) {
                    // Ownership can change as people become visible, so the same expansion may
                    // land under a different label later.
                    Dir.UP -> computeUpOwner(overview, selfId, spouseId, spouseTitle, visible, v)
                    Dir.SAME -> computeSelfOwner(selfId, spouseId, spouseTitle, overview, v)
                    else -> computeSelfOwner(selfId, spouseId, spouseTitle, overview, v)
                }
                val noun = when (d) { Dir.UP -> "的长辈"; Dir.SAME -> "的兄弟姐妹"; else -> "的家人" }
                val label = owner + noun
                // ownerRank is taken from the first person who creates this label; later
                // contributors only add expands and members.
                val acc = groupAcc.getOrPut(label to d) {
                    // ownerRank：仅用于分组列表排序。
                    Acc(label, LinkedHashSet(), LinkedHashSet(), d, rank)
                }
                acc.expands += expandedKey
                acc.members += members
            }
        }
        // A hidden person who appears in several groups is counted only by the first group in sort
        // order.
        val counted = HashSet<String>()
        val groups = mutableListOf<Group>()
        // 按 (dir, ownerRank, label) 排序后依次计数；ownerRank：我=0 / 配偶=1 / 其他家人=2。
        for (acc in groupAcc.values.sortedWith(compareBy({ dirRank(it.dir) }, { it.ownerRank }, { it.label }))) {
            // fresh：组内尚未可见、且未被前面分组计过的人。
            val fresh = acc.members.filter { it !in visible && it !in counted }
            counted += acc.members
            val isExpanded = acc.members.all { it in visible }
            // A group whose hidden members were all counted earlier, and which is not fully
            // visible, is dropped. focusId is the first member in insertion order.
            if (isExpanded || fresh.isNotEmpty()) groups += Group(acc.label, acc.expands.toSet(), fresh.size, isExpanded, acc.members.first())
        }

        // visibleIds keeps insertion order: the default set first, then expansions in the order
        // they were applied.
        return Result(visible, chips, groups, (all - visible).size)
    }

    /** 长辈组归属：v 的可见子女中有自己或配偶时归其名下，否则用 v 自己的称谓。 */
    private fun computeUpOwner(
        overview: FamilyOverview,
        selfId: String,
        spouseId: String?,
        spouseTitle: String,
        visible: Set<String>,
        v: String,
    ): Pair<String, Int> {
        // Children are checked in the order childrenOf returns them, and the first visible self or
        // spouse decides the owner.
        val visibleKids = GraphStructure.childrenOf(overview.graph, v).filterTo(mutableListOf()) { it in visible }
        for (c in visibleKids) {
            when {
                c == selfId -> return "我" to 0
                c == spouseId -> return spouseTitle to 1
            }
        }
        // Rank 2 covers every owner who is neither self nor spouse.
        return (overview.byId[v]?.displayTitle ?: "家人") to 2
    }

    /** 同辈 / 家人组归属：v 是自己或配偶时用其称呼，否则用 v 自己的称谓。 */
    private fun computeSelfOwner(
        selfId: String,
        spouseId: String?,
        spouseTitle: String,
        overview: FamilyOverview,
        v: String,
    ): Pair<String, Int> {
        val isSelf = v == selfId
        // The null check stops a missing partner from matching anything.
        val isSpouse = spouseId != null && v == spouseId
        return when {
            isSelf -> "我" to 0
            isSpouse -> spouseTitle to 1
            else -> (overview.byId[v]?.displayTitle ?: "家人") to 2
        }
    }

    /**
     * 返回使 target 可见所需的展开集合（纯推导，不改状态）：
     * 每轮从 target 做 BFS 找最近的已见成员，加一条 (hit, ALL) 展开，直到 target 可见或再无可达的已见成员。
     */
    fun expandPathTo(
        overview: FamilyOverview, gens: Map<String, Int>,
        expanded: Set<Expand>, target: String,
    ): Set<Expand> {
        val all = candidates(overview, gens)
        // A target that is not a candidate returns the given expansions unchanged.
        if (target !in all) return expanded
        val adjacency = GraphStructure.adjacency(overview.graph)
        val blockOf = GraphStructure.blocksOf(overview.graph, gens, all, overview.byId)
            .flatMap { b -> b.memberIds.map { it to b } }.toMap()
        val out = expanded.toMutableSet()
        // 反复单锚展开直到 target 可见（上限 = 候选数 + 2，防死循环）。
        repeat(all.size + 2) {
            // Each round recomputes visibility without a focus, so only the expansions themselves
            // count.
            val visible = compute(overview, gens, out).visibleIds
            if (target in visible) return out
            // BFS 找离 target 最近的已见 anchor
            val q = ArrayDeque<String>(); val seen = HashSet<String>()
            q += target; seen.add(target)
            var hit: String? = null
            // Breadth-first over the undirected adjacency, ignoring generations. The first visible
            // neighbour found is the closest one in hops.
            while (q.isNotEmpty() && hit == null) {
                val n = q.removeFirst()
                for (nb in adjacency[n] ?: emptySet()) {
                    if (nb in seen) continue
                    if (nb in visible) { hit = nb; break }
                    seen.add(nb); q += nb
                }
            }
            // No visible person is reachable from the target, so further rounds cannot help.
            if (hit == null) return out  // 不连通
            // An ALL expansion on the hit reveals the blocks of all its neighbours that have a
            // generation, moving the visible frontier toward the target.
            out.add(Expand(hit, Dir.ALL))
        }
        // When the round limit runs out, whatever was added is returned even if the target is
        // still hidden.
        return out
    }

    /** 「展开全部」= 每个合法候选各生成一条 (id, ALL) 展开。 */
    fun expandAll(overview: FamilyOverview, gens: Map<String, Int>): Set<Expand> =
        candidates(overview, gens).map { Expand(it, Dir.ALL) }.toSet()

    /** 确定性排序：同辈在前，再上、下，ALL 最后。 */
    private fun dirRank(d: Dir): Int = when (d) {
        // ALL ranks last even though compute never puts ALL on chips or groups.
        Dir.SAME -> 0; Dir.UP -> 1; Dir.DOWN -> 2; Dir.ALL -> 3
    }
}
