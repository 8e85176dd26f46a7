/*
 * Fills in a fallback description for each person whose kinship result has no standard title.
 * resolve turns the overview's relationships into an adjacency list with steps in both directions,
 * adds implicit sibling steps between children who share a parent, then runs a breadth-first
 * search from self to find a fewest-steps path to each reachable person. Each untitled person's
 * path is anchored at the last titled person on it, one word is added per remaining step, and the
 * words are joined with "的". The returned copy rebuilds self, byId, core and others from one
 * updated map.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.kinship.Confidence
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.kinship.PathStep
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.domain.FamilyOverview

/**
 * 候选人无标准称谓时的兜底称谓补全。
 *
 * 规则：
 *  - 通过亲子/配偶/兄弟关系及同父母补隐式兄弟建图，BFS 求出从本人出发的路径；
 *  - 以路径上离目标最近的带标准称谓人物为锚点，其余各段按关系类型与性别逐段拼接，
 *    无锚点时整条路径逐段拼接。
 */
object GraphFamilyTitles {

    fun resolve(overview: FamilyOverview): FamilyOverview {
        val selfId = overview.self.person.id
        val graph = overview.graph

        val adj = LinkedHashMap<String, MutableList<PathStep>>()
        // Every known person gets an empty list first, so lookups during the search never miss,
        // and addEdge drops any step to an id outside byId.
        overview.byId.keys.forEach { adj[it] = mutableListOf() }
        fun addEdge(from: String, to: String, type: RelationshipType, implicit: Boolean = false) {
            // Self-loops are skipped, which also discards the k1 == k2 pairs from the
            // implicit-sibling loop.
            if (from == to || to !in overview.byId) return
            adj[from]?.add(PathStep(type, to, implicit))
        }
        for (rel in graph.relationships) {
            val a = rel.sourcePersonId
            val b = rel.targetPersonId
            when (rel.type) {
                // A PARENT record from a to b yields a step a→b typed CHILD and a step b→a typed
                // PARENT; CHILD records mirror this.
                RelationshipType.PARENT -> {
                    addEdge(a, b, RelationshipType.CHILD)
                    addEdge(b, a, RelationshipType.PARENT)
                }
                RelationshipType.CHILD -> {
                    addEdge(a, b, RelationshipType.PARENT)
                    addEdge(b, a, RelationshipType.CHILD)
                }
                RelationshipType.SPOUSE -> {
                    addEdge(a, b, RelationshipType.SPOUSE)
                    addEdge(b, a, RelationshipType.SPOUSE)
                }
                RelationshipType.SIBLING -> {
                    addEdge(a, b, RelationshipType.SIBLING)
                    addEdge(b, a, RelationshipType.SIBLING)
                }
                // COUSIN records add no steps, so word() only sees COUSIN when it appears in a
                // result's own relationshipPath.
                RelationshipType.COUSIN -> Unit
            }
        }
        // 同父母补隐式兄弟。
        for (parent in overview.byId.keys) {
            val kids = GraphStructure.childrenOf(graph, parent)
            for (k1 in kids) for (k2 in kids) addEdge(k1, k2, RelationshipType.SIBLING, true)
        }

        // Self maps to the empty path, and the first path to reach an id is kept; people
        // unreachable from self get no entry.
        val precomputedPaths = mutableMapOf(selfId to emptyList<PathStep>())
        run {
            val queue = ArrayDeque(listOf(selfId))
            while (queue.isNotEmpty()) {
                val cur = queue.removeFirst()
                // The sort makes the chosen path deterministic: if an explicit and an implicit
                // sibling step lead to the same person, false sorts first, so the explicit step is
                // kept.
                for (step in adj[cur].orEmpty().distinct()
                    .sortedWith(compareBy<PathStep> { it.personId }.thenBy { it.type.ordinal }.thenBy { it.implicit })) {
                    if (!precomputedPaths.containsKey(step.personId)) {
                        precomputedPaths[step.personId] = precomputedPaths.getValue(cur) + step
                        queue.add(step.personId)
                    }
                }
            }
        }
        // 单段关系按类型与该段目标人物性别给出的称呼。
        fun word(step: PathStep): String {
            // A missing person or any gender other than MALE gives the female word.
            val male = overview.byId[step.personId]?.person?.gender == Gender.MALE
            return when (step.type) {
                RelationshipType.PARENT -> if (male) "父亲" else "母亲"
                RelationshipType.CHILD -> if (male) "儿子" else "女儿"
                RelationshipType.SPOUSE -> if (male) "丈夫" else "妻子"
                RelationshipType.SIBLING -> if (male) "兄弟" else "姐妹"
                RelationshipType.COUSIN -> "堂表亲"
            }
        }

        // 把路径上最后一个带标准称谓的人物作为锚点，其后各段逐段拼接称呼。
        val updatedById = overview.byId.mapValues { (id, person) ->
            val r = person.result
            // UNRELATED results use the search path and others keep their own; with no path, the
            // person is returned unchanged.
            val path = if (r.kind == KinshipKind.UNRELATED) precomputedPaths[id] else r.relationshipPath
            if (path.isNullOrEmpty() || r.standardTitle != null || id == selfId) {
                person
            } else {
            // Example: for steps PARENT→A (titled 父亲), SIBLING→B (male), CHILD→C (male), the
            // anchor is A and the result is "父亲的兄弟的儿子".
            val anchorIndex = path.indices.lastOrNull { i ->
                overview.byId[path[i].personId]?.result?.standardTitle != null
            }
            val base = if (anchorIndex == null) {
                path.map { word(it) }
            } else {
                val anchor = requireNotNull(overview.byId[path[anchorIndex].personId]?.result?.standardTitle)
                listOf(anchor) + path.drop(anchorIndex + 1).map { step ->
                    word(step)
                }
            }
            val composed = base.joinToString("的")
            val description = if (r.kind == KinshipKind.UNRELATED) {
                composed
            } else when {
                // For non-UNRELATED results the composed text is used only when it has strictly
                // fewer characters; ties keep the old description.
                composed.length >= r.structuralDescription.length -> r.structuralDescription
                else -> composed
            }
            // Every rewritten result becomes STRUCTURAL; former UNRELATED ones become EXACT, with
            // missing information cleared.
            person.copy(
                result = r.copy(
                    relationshipPath = path,
                    structuralDescription = description,
                    confidence = if (r.kind == KinshipKind.UNRELATED) Confidence.EXACT else r.confidence,
                    missingInformation = if (r.kind == KinshipKind.UNRELATED) emptySet() else r.missingInformation,
                    kind = KinshipKind.STRUCTURAL,
                ),
            )
            }
        }
        // getValue throws if an id in self, core or others is absent from byId.
        val updatedSelf = updatedById.getValue(selfId)
        return overview.copy(
            self = updatedSelf,
            byId = updatedById,
            core = overview.core.map { updatedById.getValue(it.person.id) },
            others = overview.others.map { updatedById.getValue(it.person.id) },
        )
    }
}
