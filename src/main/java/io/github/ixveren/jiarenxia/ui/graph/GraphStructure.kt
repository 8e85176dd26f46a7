/*
 * Builds the layout structure for a family graph centred on one person. It picks the anchors (self
 * plus a spouse, or the only co-parent), then runs two breadth-first searches over an undirected
 * view of every relationship: one from a male root and one from a female root. Each person is
 * assigned a side, a hop distance and a tree parent. Separately, blocksOf groups same-generation
 * spouses or co-parents into blocks, using a generation map the caller supplies. Relationships are
 * read in list order, so that order decides which pairs merge and which BFS parent is recorded.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.domain.PersonOverview

/**
 * 定锚渐进图（anchor-centric graph）的纯结构算法：定锚 → 男女分侧 BFS → 配偶块合并 → 槽位。
 *
 * 全部只依赖 [FamilyGraph]，不碰 Android 类型。
 */
object GraphStructure {

    /** 定锚。selfId + 至多一位次锚：配偶，或无配偶时子女唯一的另一位父母（见 [anchorsOf]）。 */
    data class Anchors(val selfId: String, val partnerId: String?, val partnerIsSpouse: Boolean) {
        /**
         * One entry when partnerId is null, otherwise self followed by the partner.
         */
        val ids: List<String> get() = listOfNotNull(selfId, partnerId)
    }

    /** 配偶块：一人 1 格，两人 2 格。成员顺序已排好「男左女右」；[generation] 为所在代数。 */
    data class Block(val memberIds: List<String>, val generation: Int) {
        /**
         * Members joined by "+", e.g. ["a", "b"] gives "a+b".
         */
        val id: String get() = memberIds.joinToString("+")
    }

    /** 槽位分配结果。[GraphSide.CENTER] = 定锚 + 直系子女，[GraphSide.LEFT]/[GraphSide.RIGHT] = 男/女分支。 */
    data class Assignment(val side: GraphSide, val dist: Int, val treeParent: String?)

    // ── 定锚 ─────────────────────────────────────────────────────────
    /**
     * self 为锚；有配偶则取 id 排序最小的配偶为次锚。无配偶时，若 self 各子女的其他父母合起来
     * 恰好只有一人，则以其为次锚（非配偶）；否则单锚。
     */
    fun anchorsOf(graph: FamilyGraph, selfId: String): Anchors {
        /**
         * Spouse edges count in either direction; sorting picks the smallest id, e.g. spouses "p2"
         * and "p1" give "p1".
         */
        val spouse = graph.relationships
            .asSequence()
            .filter { it.type == RelationshipType.SPOUSE }
            .mapNotNull {
                when (selfId) {
                    it.sourcePersonId -> it.targetPersonId
                    it.targetPersonId -> it.sourcePersonId
                    else -> null
                }
            }
            .distinct()
            .sorted()
            .firstOrNull()
        if (spouse != null) return Anchors(selfId, spouse, partnerIsSpouse = true)
        val kids = childrenOf(graph, selfId)
        /**
         * Example: kids k1 and k2 both have other parent m, so coParents is [m] and m becomes a
         * non-spouse partner. Zero, or two or more, distinct other parents leave self as the only
         * anchor.
         */
        val coParents = kids.flatMap { parentsOf(graph, it) }.filter { it != selfId }.distinct()
        return if (coParents.size == 1) Anchors(selfId, coParents.first(), partnerIsSpouse = false)
        else Anchors(selfId, null, partnerIsSpouse = false)
    }

    /**
     * A PARENT edge points from parent to child and a CHILD edge from child to parent, so both are
     * read. distinct collapses a pair recorded in both directions.
     */
    fun parentsOf(graph: FamilyGraph, id: String): List<String> =
        graph.relationships.mapNotNull {
            when {
                it.type == RelationshipType.PARENT && it.targetPersonId == id -> it.sourcePersonId
                it.type == RelationshipType.CHILD && it.sourcePersonId == id -> it.targetPersonId
                else -> null
            }
        }.distinct()

    fun childrenOf(graph: FamilyGraph, id: String): List<String> =
        graph.relationships.mapNotNull {
            when {
                it.type == RelationshipType.PARENT && it.sourcePersonId == id -> it.targetPersonId
                it.type == RelationshipType.CHILD && it.targetPersonId == id -> it.sourcePersonId
                else -> null
            }
        }.distinct()

    // ── 邻接 ───────────────────────────────────────────────────────
    // 每条关系（不论类型）都作无向边：两端互为邻居。
    fun adjacency(graph: FamilyGraph): Map<String, Set<String>> {
        // LinkedHashSet drops duplicate neighbours and keeps relationship-list order, which fixes
        // the BFS visiting order.
        val adj = HashMap<String, MutableSet<String>>()
        for (r in graph.relationships) {
            adj.getOrPut(r.sourcePersonId) { LinkedHashSet() }.add(r.targetPersonId)
            adj.getOrPut(r.targetPersonId) { LinkedHashSet() }.add(r.sourcePersonId)
        }
        return adj
    }

    // ── 配偶块合并 ──────────────────────────────────────────────────
    fun blocksOf(
        graph: FamilyGraph,
        gens: Map<String, Int>,
        ids: Set<String>,
        byId: Map<String, PersonOverview>,
    ): List<Block> {
        val paired = HashSet<String>()
        val out = ArrayList<Block>()
        // 第一遍：显式配偶对。
        for (r in graph.relationships) {
            if (r.type != RelationshipType.SPOUSE) continue
            val a = r.sourcePersonId
            val b = r.targetPersonId
            // Each person joins at most one block, so the first qualifying spouse edge in list
            // order wins.
            if (a !in ids || b !in ids || a in paired || b in paired) continue
            // Checking for null first keeps getValue below from throwing.
            if (gens[a] == null || gens[a] != gens[b]) continue // 代数未知或不同不合并
            out += Block(pairOrder(byId, a, b), gens.getValue(a))
            paired += a
            paired += b
        }
        // 第二遍：同一子女的同代双亲合为隐式配偶块；只计 PARENT/CHILD 边。
        val parentsOfChild = HashMap<String, MutableList<String>>()
        // Maps each child id to the ids of its parents, gathered from both edge directions.
        for (r in graph.relationships) when (r.type) {
            RelationshipType.PARENT -> parentsOfChild.getOrPut(r.targetPersonId) { ArrayList() }
                .add(r.sourcePersonId)
            RelationshipType.CHILD -> parentsOfChild.getOrPut(r.sourcePersonId) { ArrayList() }
                .add(r.targetPersonId)
            else -> Unit
        }
        for ((_, parents) in parentsOfChild) {
            val candidates = parents.distinct().filter { it in ids && it !in paired }
            for (i in candidates.indices) for (j in i + 1 until candidates.size) {
                val a = candidates[i]
                val b = candidates[j]
                // paired grows inside this loop, so this check is repeated. With same-generation
                // candidates a, b and c, a+b merge first and c stays unpaired here.
                if (a in paired || b in paired) continue
                if (gens[a] == null || gens[a] != gens[b]) continue // 代数未知或不同不合并
                out += Block(pairOrder(byId, a, b), gens.getValue(a))
                paired += a
                paired += b
            }
        }
        // 其余有代数者：单格块。
        for (id in ids) if (id !in paired) {
            val g = gens[id]
            if (g != null) out += Block(listOf(id), g)
        }
        return out
    }

    /**
     * A missing person or gender counts as MALE, placing them on the left of a pair.
     */
    private fun genderOf(byId: Map<String, PersonOverview>, id: String): Gender =
        byId[id]?.person?.gender ?: Gender.MALE

    /** 男左女右；同性按 id 稳定排序。 */
    private fun pairOrder(byId: Map<String, PersonOverview>, a: String, b: String): List<String> {
        val ga = genderOf(byId, a)
        val gb = genderOf(byId, b)
        return when {
            // Example: a female and b male gives [b, a]. Two non-male people, e.g. "z" and "y",
            // give ["y", "z"].
            ga == Gender.MALE && gb != Gender.MALE -> listOf(a, b)
            gb == Gender.MALE && ga != Gender.MALE -> listOf(b, a)
            else -> listOf(a, b).sorted()
        }
    }

    // ── 槽位分配 ─────────────────────────────────────────────────
    fun assign(graph: FamilyGraph, anchors: Anchors, byId: Map<String, PersonOverview>): Map<String, Assignment> {
        val adj = adjacency(graph)
        // 锚的直系子女归中轴，BFS 到此为止。
        val directChildren = anchors.ids.flatMap { childrenOf(graph, it) }.toSet()
        // 配偶锚之间的直接边不走，两侧 BFS 各自展开。
        val blocked = HashSet<Pair<String, String>>()
        // Only a spouse partner's edge is blocked, so each side starts on its own anchor and does
        // not cross straight to the other.
        if (anchors.partnerId != null && anchors.partnerIsSpouse) {
            blocked += anchors.selfId to anchors.partnerId
            blocked += anchors.partnerId to anchors.selfId
        }
        val maleRoot: String?
        val femaleRoot: String?
        if (anchors.partnerId == null) {
            // 单锚：以 self 的父亲、母亲分别作左、右两侧的根。
            maleRoot = parentsOf(graph, anchors.selfId).firstOrNull { byId[it]?.person?.gender == Gender.MALE }
            femaleRoot = parentsOf(graph, anchors.selfId).firstOrNull { byId[it]?.person?.gender == Gender.FEMALE }
        } else {
            // When self's gender is unknown it counts as not male, so self becomes the female
            // root.
            val selfMale = byId[anchors.selfId]?.person?.gender == Gender.MALE
            maleRoot = if (selfMale) anchors.selfId else anchors.partnerId
            femaleRoot = if (selfMale) anchors.partnerId else anchors.selfId
        }

        // 直系子女只作抵达的终点，不向其亲属再延伸。
        fun expands(node: String): List<String> =
            if (node in directChildren) emptyList()
            else adj[node].orEmpty().filterNot { blocked.contains(node to it) }

        fun bfs(root: String?, dist: MutableMap<String, Int>, par: MutableMap<String, String>) {
            if (root == null) return
            val q = ArrayDeque<String>()
            dist[root] = 0
            q.add(root)
            while (q.isNotEmpty()) {
                val n = q.removeFirst()
                // Only the first visit records a distance, so dist holds the shortest hop count
                // and par the first node that reached it.
                for (nb in expands(n)) if (nb !in dist) {
                    dist[nb] = dist.getValue(n) + 1
                    par[nb] = n
                    q.add(nb)
                }
            }
        }

        val out = HashMap<String, Assignment>()
        val distL = HashMap<String, Int>()
        val distR = HashMap<String, Int>()
        val parL = HashMap<String, String>()
        val parR = HashMap<String, String>()
        bfs(maleRoot, distL, parL)
        bfs(femaleRoot, distR, parR)
        // 可达者按 BFS 距离择侧：距离近者归该侧；双侧同距以左为主。
        for (id in distL.keys + distR.keys) {
            val dl = distL[id]
            val dr = distR[id]
            val (side, d, par) = if (dl != null && (dr == null || dl <= dr)) Triple(GraphSide.LEFT, dl, parL[id])
            else Triple(GraphSide.RIGHT, dr!!, parR[id])
            out[id] = Assignment(side, d, par)
        }
        // Anchors and their direct children overwrite any side result, with distance 0 and no tree
        // parent.
        for (id in anchors.ids + directChildren) out[id] = Assignment(GraphSide.CENTER, 0, null)
        // People neither search reached are placed at CENTER with Int.MAX_VALUE as distance.
        // putIfAbsent keeps every assignment made above.
        for (p in graph.persons) out.putIfAbsent(p.id, Assignment(GraphSide.CENTER, Int.MAX_VALUE, null))
        return out
    }
}
