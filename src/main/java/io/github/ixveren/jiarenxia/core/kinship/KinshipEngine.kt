/*
 * Derives Chinese kinship terms between members of a FamilyGraph. Each public entry point first
 * builds an Adjacency snapshot with buildAdjacency. That step turns CHILD records into
 * parent-to-child PARENT records, drops self-loops and ids with no Person, and adds inferred
 * sibling edges between children of a shared parent. resolve and resolveAll then search layer by
 * layer for the shortest paths up to maxDepth hops, turn each path into a KinshipResult through
 * evaluate, extended, spouseNamed and finally a hop-by-hop structural phrase, and keep the
 * best-ranked result. generations walks the same snapshot to assign levels, and
 * directRelationLabel labels a single record with no search.
 */
package io.github.ixveren.jiarenxia.core.kinship

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder

/**
 * 亲属称谓推导引擎。
 *
 * 输入：一个族谱图。输出：以任意人物为视角时，图中他人的称谓结果。
 * 沿最短关系路径组合推导，常见组合给出标准称谓，其余给出逐跳的结构描述；
 * 结论一律标注 [Confidence]。纯数据结构、零 Android 依赖。
 */
class KinshipEngine(private val maxDepth: Int = 5) {

    /**
     * 解析目标相对观察者的称呼：沿最短关系路径推导；找不到路径时，
     * 看观察者与目标之间是否有声明的堂表亲记录。
     */
    fun resolve(graph: FamilyGraph, observerId: String, targetId: String): KinshipResult =
        resolveInternal(buildAdjacency(graph), observerId, targetId)

    /**
     * 一次性算出观察者相对图中全部成员的称呼，按成员 id 返回 KinshipResult。
     * 邻接表只构建一次，所有成员共享。
     */
    fun resolveAll(graph: FamilyGraph, observerId: String): Map<String, KinshipResult> {
        // The snapshot is built once here and passed to every resolveInternal call, so each member
        // costs only a path search. The observer's own entry comes back as SELF. A member with no
        // path within maxDepth comes back as UNRELATED unless a cousin record links it to the
        // observer.
        val adjacency = buildAdjacency(graph)
        // associate keeps the last value for a repeated key, so if graph.persons lists an id twice
        // the map holds one entry for it.
        return graph.persons.associate { it.id to resolveInternal(adjacency, observerId, it.id) }
    }

    /**
     * 单条关系的直接称谓：对端相对**视角人**的称呼。性别取对端；兄弟姐妹长幼优先按出生日期，
     * 其次按记录方向推导；堂表亲长幼只看记录。视角不在关系两端或对端人物不存在时抛
     * IllegalArgumentException。
     */
    fun directRelationLabel(graph: FamilyGraph, viewpointId: String, relationship: Relationship): String {
        // Both flags are needed because the meaning of a record depends on which end the viewpoint
        // occupies. If both ends equal viewpointId, the source side wins and otherId becomes the
        // viewpoint itself.
        val sourceIsViewpoint = relationship.sourcePersonId == viewpointId
        val targetIsViewpoint = relationship.targetPersonId == viewpointId
        require(sourceIsViewpoint || targetIsViewpoint) { "viewpointId 不在该关系的两端" }
        val otherId = if (sourceIsViewpoint) relationship.targetPersonId else relationship.sourcePersonId
        // The other end is found by a linear scan of graph.persons, so this method does not need
        // the adjacency snapshot. Gender comes from this Person and birthdays come from
        // graph.birthdays.
        val other = graph.persons.firstOrNull { it.id == otherId }
            ?: throw IllegalArgumentException("关系另一端的人物不存在")
        // Any gender other than MALE, including an unset one, selects the female word in every
        // branch below.
        val otherIsMale = other.gender == Gender.MALE
        return when (relationship.type) {
            // PARENT records store the parent as source and the child as target, so when the
            // viewpoint is the target, the other end is its parent.
            RelationshipType.PARENT -> when {
                targetIsViewpoint -> if (otherIsMale) "父亲" else "母亲"
                else -> if (otherIsMale) "儿子" else "女儿"
            }
            // Unlike evaluate, a non-male spouse here is always 妻子; there is no neutral 配偶
            // fallback.
            RelationshipType.SPOUSE -> if (otherIsMale) "丈夫" else "妻子"
            RelationshipType.SIBLING -> {
                // The order is the other person's seniority relative to the viewpoint. Birthdays
                // are tried first, and the record is used only when the dates cannot decide.
                val order = PartialDate.compareSeniority(
                    graph.birthdays[otherId],
                    graph.birthdays[viewpointId],
                ) ?: relationship.relativeAgeOrder?.let {
                    // relativeAgeOrder states the source relative to the target. It is taken as is
                    // when the other person is the source and inverted when the viewpoint is the
                    // source. For example, a record with source A, target B and OLDER, viewed from
                    // B, makes A OLDER, which gives 哥哥 or 姐姐.
                    if (relationship.sourcePersonId == otherId) it else it.inverse()
                }
                when (order) {
                    RelativeAgeOrder.OLDER -> if (otherIsMale) "哥哥" else "姐姐"
                    RelativeAgeOrder.YOUNGER -> if (otherIsMale) "弟弟" else "妹妹"
                    // SAME gets an explicit note in parentheses instead of sharing the unordered
                    // 兄弟/姐妹 used for null.
                    RelativeAgeOrder.SAME -> if (otherIsMale) "兄弟（长幼相同）" else "姐妹（长幼相同）"
                    null -> if (otherIsMale) "兄弟" else "姐妹"
                }
            }
            // Cousin seniority here reads only the record and never birthdays, unlike cousinOrder,
            // which path resolution uses.
            RelationshipType.COUSIN -> {
                val order = relationship.relativeAgeOrder?.let {
                    if (relationship.sourcePersonId == otherId) it else it.inverse()
                }
                // SAME and null both fall to the unordered word, so the label becomes 堂表兄弟 or
                // 堂表姐妹.
                val ageWord = when (order) {
                    RelativeAgeOrder.OLDER -> if (otherIsMale) "哥" else "姐"
                    RelativeAgeOrder.YOUNGER -> if (otherIsMale) "弟" else "妹"
                    else -> if (otherIsMale) "兄弟" else "姐妹"
                }
                "堂表$ageWord"
            }
            RelationshipType.CHILD -> {
                // CHILD 记录中 source 是子女、target 是父母
                if (sourceIsViewpoint) {
                    // In a CHILD record the viewpoint at the source is the child, so the other end
                    // is its parent.
                    if (otherIsMale) "父亲" else "母亲"
                } else {
                    if (otherIsMale) "儿子" else "女儿"
                }
            }
        }
    }

    /**
     * 全员辈分层级：以视角为第 0 代，父母记 -1、子女记 +1；配偶、兄弟姐妹与堂表亲记同代。
     * 按 BFS 首次到达时的层级为准，已定层级的节点不再改动。视角不在图内时返回空 Map。
     */
    fun generations(graph: FamilyGraph, observerId: String): Map<String, Int> {
        // This uses the same snapshot as resolve. CHILD records already point from parent to
        // child, and inferred siblings of a shared parent count as same-generation edges.
        val adjacency = buildAdjacency(graph)
        // An observer missing from graph.persons yields no levels at all, not a map holding only
        // the observer.
        if (observerId !in adjacency.persons) return emptyMap()
        val levels = HashMap<String, Int>()
        levels[observerId] = 0
        val queue = ArrayDeque<String>()
        queue.add(observerId)
        while (queue.isNotEmpty()) {
            val currentId = queue.removeFirst()
            // getValue cannot fail, because a node is queued only after its level has been stored.
            val base = levels.getValue(currentId)
            for (edge in adjacency.edges[currentId] ?: emptyList()) {
                // The first arrival wins. For example, a child S of parent P is first reached from
                // observer O by the inferred sibling edge at level 0. The later P→S CHILD edge (-1
                // + 1 = 0) is then skipped.
                if (edge.personId in levels) continue
                // edge.type names the neighbour's role relative to the current node. A PARENT edge
                // therefore steps one generation up (-1) and a CHILD edge one generation down
                // (+1).
                val delta = when (edge.type) {
                    RelationshipType.PARENT -> -1
                    RelationshipType.CHILD -> 1
                    else -> 0 // 配偶、兄弟姐妹同代
                }
                levels[edge.personId] = base + delta
                queue.add(edge.personId)
            }
            // 堂表亲记录不在邻接边里，单独按同代扩展
            for (cousinId in adjacency.cousinRecords[currentId]?.keys.orEmpty()) {
                if (cousinId in levels) continue
                levels[cousinId] = base
                queue.add(cousinId)
            }
        }
        // Members linked to the observer by no edge or cousin record are absent from the map, so a
        // missing key means the generation is unknown, not 0.
        return levels
    }

    /** 从族谱构建有效关系邻接表：CHILD 反转方向收敛为 PARENT，自环静默忽略。 */
    private fun buildAdjacency(graph: FamilyGraph): Adjacency {
        // personIds gives constant-time membership checks for both ends of every relationship.
        // personsById keeps the last Person when an id repeats.
        val personIds = graph.persons.mapTo(HashSet()) { it.id }
        val personsById = graph.persons.associateBy { it.id }
        // Keys are child ids and values are lists, so a child with two recorded parents gets both.
        // A repeated record appends the same id again.
        val parents = HashMap<String, MutableList<String>>() // child -> parents
        val children = HashMap<String, MutableList<String>>() // parent -> children
        val spouses = HashMap<String, MutableList<String>>()
        // Sibling and cousin maps keep the whole record per pair, so later order lookups can read
        // relativeAgeOrder and its direction.
        val siblings = HashMap<String, MutableMap<String, Relationship>>()
        val cousins = HashMap<String, MutableMap<String, Relationship>>()
        for (raw in graph.relationships) {
            // 自环与悬空边静默忽略
            if (raw.sourcePersonId == raw.targetPersonId) continue
            if (raw.sourcePersonId !in personIds || raw.targetPersonId !in personIds) continue
            // After this rewrite every later step sees one orientation: source is the parent and
            // target is the child. copy builds a new record, so graph.relationships is not
            // modified.
            val relationship = if (raw.type == RelationshipType.CHILD) {
                raw.copy(
                    sourcePersonId = raw.targetPersonId,
                    targetPersonId = raw.sourcePersonId,
                    type = RelationshipType.PARENT,
                )
            } else {
                raw
            }
            when (relationship.type) {
                // Each PARENT record fills both directions, so the search can walk up through
                // parents and down through children.
                RelationshipType.PARENT -> {
                    children.getOrPut(relationship.sourcePersonId) { mutableListOf() }
                        .add(relationship.targetPersonId)
                    parents.getOrPut(relationship.targetPersonId) { mutableListOf() }
                        .add(relationship.sourcePersonId)
                }
                // Spouse links are stored symmetrically, so a record written in either direction
                // lets both people reach each other.
                RelationshipType.SPOUSE -> {
                    spouses.getOrPut(relationship.sourcePersonId) { mutableListOf() }
                        .add(relationship.targetPersonId)
                    spouses.getOrPut(relationship.targetPersonId) { mutableListOf() }
                        .add(relationship.sourcePersonId)
                }
                // The same record object is stored under both ends, and direction is recovered
                // later from sourcePersonId. A second record for the same pair overwrites the
                // first under both keys.
                RelationshipType.SIBLING -> {
                    siblings.getOrPut(relationship.sourcePersonId) { mutableMapOf() }[relationship.targetPersonId] =
                        relationship
                    siblings.getOrPut(relationship.targetPersonId) { mutableMapOf() }[relationship.sourcePersonId] =
                        relationship
                }
                // Cousin records go only into cousinRecords and never into edges, so the path
                // search cannot walk through them. Only generations, declaredCousin and
                // cousinOrder consult them.
                RelationshipType.COUSIN -> {
                    cousins.getOrPut(relationship.sourcePersonId) { mutableMapOf() }[relationship.targetPersonId] =
                        relationship
                    cousins.getOrPut(relationship.targetPersonId) { mutableMapOf() }[relationship.sourcePersonId] =
                        relationship
                }
                RelationshipType.CHILD -> Unit // 已在上方收敛为 PARENT
            }
        }
        // 同一父母的子女之间若无显式兄弟边，临时补推断兄弟边；不写回原始关系。
        val inferredSiblings = HashMap<String, MutableSet<String>>()
        // Every ordered pair of distinct children under one parent gets an inferred edge unless an
        // explicit record already links them. The per-person set collapses the repeats that arise
        // when two children share both parents.
        for (kids in children.values) {
            for (first in kids) {
                for (second in kids) {
                    // Checking only siblings[first] is enough, because explicit records are stored
                    // under both ids.
                    if (first != second && siblings[first]?.containsKey(second) != true) {
                        inferredSiblings.getOrPut(first) { linkedSetOf() }.add(second)
                    }
                }
            }
        }
        val edges = HashMap<String, List<Edge>>()
        // Edges are built for every known person, so a person with no relationships still gets an
        // empty list.
        for (id in personsById.keys) {
            val list = mutableListOf<Edge>()
            // Edge types describe the neighbour relative to id. parents[id] yields PARENT edges
            // pointing up, and children[id] yields CHILD edges pointing down.
            parents[id]?.forEach { list.add(Edge(RelationshipType.PARENT, it)) }
            children[id]?.forEach { list.add(Edge(RelationshipType.CHILD, it)) }
            spouses[id]?.forEach { list.add(Edge(RelationshipType.SPOUSE, it)) }
            siblings[id]?.forEach { (otherId, record) ->
                list.add(Edge(RelationshipType.SIBLING, otherId, record))
            }
            // Inferred edges carry no record. shortestPaths uses that to flag the step as
            // inferred, and siblingOrder then finds no record for the pair, so birthdays are its
            // only source of order.
            inferredSiblings[id]?.forEach { otherId ->
                list.add(Edge(RelationshipType.SIBLING, otherId))
            }
            // 确定性邻居顺序，便于复现
            edges[id] = list.sortedWith(compareBy<Edge>({ it.personId }, { it.type.ordinal }))
        }
        // Edge lists are sorted by neighbour id and then by type ordinal. This fixes the order in
        // which shortestPaths finds paths, and that order decides which equally ranked path wins
        // in resolveInternal.
        return Adjacency(
            persons = personsById,
            birthdays = graph.birthdays,
            edges = edges,
            siblingRecords = siblings,
            cousinRecords = cousins,
        )
    }

    /**
     * y 相对 x 的长幼次序。明确出生日期优先；兄弟无日期时回退到记录方向。
     */
    private fun siblingOrder(adjacency: Adjacency, y: String, x: String): RelativeAgeOrder? {
        // Birthdays take precedence: when PartialDate can decide, any order declared on the record
        // is ignored.
        PartialDate.compareSeniority(adjacency.birthdays[y], adjacency.birthdays[x])?.let { return it }
        // The pair is looked up from both ends. Inferred siblings have no record, so for them this
        // yields null.
        val record = adjacency.siblingRecords[x]?.get(y) ?: adjacency.siblingRecords[y]?.get(x)
        val declared = record?.relativeAgeOrder ?: return null
        // The declared order belongs to the source, so it is returned unchanged when y is the
        // source and inverted when x is. For a record with source A, target B and YOUNGER,
        // siblingOrder(B, A) returns YOUNGER.inverse().
        return when (record.sourcePersonId) {
            y -> declared
            else -> declared.inverse()
        }
    }

    /** y 相对 x 的堂表亲长幼：优先按记录方向推导，记录无长幼时按出生日期比较。 */
    private fun cousinOrder(adjacency: Adjacency, y: String, x: String): RelativeAgeOrder? =
        adjacency.cousinRecords[x]?.get(y)?.let { record ->
            (record.relativeAgeOrder ?: return@let null).let { declared ->
                when (record.sourcePersonId) {
                    // A record with no relativeAgeOrder makes this lookup null, so the chain moves
                    // on to the reverse lookup and then to birthdays. The direction rule is the
                    // same as in siblingOrder.
                    y -> declared
                    else -> declared.inverse()
                }
            }
        } ?: adjacency.cousinRecords[y]?.get(x)?.let { record ->
            (record.relativeAgeOrder ?: return@let null).let { declared ->
                when (record.sourcePersonId) {
                    // Same direction rule as above: the declared order is y's own when y is the
                    // record's source.
                    y -> declared
                    else -> declared.inverse()
                }
            }
        } ?: compareSeniority(adjacency, y, x)

    /** 按出生日期比较长幼；无法比较时，两人完整日期相同视为同龄。 */
    private fun compareSeniority(adjacency: Adjacency, y: String, x: String): RelativeAgeOrder? =
        PartialDate.compareSeniority(adjacency.birthdays[y], adjacency.birthdays[x])
            ?: adjacency.birthdays[y]?.toLocalDateOrNull()
                ?.takeIf { it == adjacency.birthdays[x]?.toLocalDateOrNull() }
                ?.let { RelativeAgeOrder.SAME }

    /** 按长幼取单字称谓；长幼相同或不明时用兄弟/姐妹。 */
    private fun seniorityChar(order: RelativeAgeOrder?, male: Boolean): String = when (order) {
        // SAME and null share the two-character fallback. Callers that prefix 堂表, 堂 or 表 therefore
        // get forms such as 堂表姐妹 or 表兄弟.
        RelativeAgeOrder.OLDER -> if (male) "哥" else "姐"
        RelativeAgeOrder.YOUNGER -> if (male) "弟" else "妹"
        else -> if (male) "兄弟" else "姐妹"
    }

    /**
     * BFS 找出最短路径族：到达目标的层级一旦确定即停止扩展下一层，
     * 仅该层级内的路径进入后续评估；路径数量受 [MAX_PATHS] 限制，深度受 maxDepth 限制。
     */
    private fun shortestPaths(adjacency: Adjacency, observerId: String, targetId: String): List<List<PathStep>> {
        // paths holds only complete paths ending at targetId. They all have the same hop count,
        // because the loop stops after the first layer that reaches the target.
        val paths = mutableListOf<List<PathStep>>()
        // visited holds only nodes from earlier layers. Nodes reached in the current layer wait in
        // nextVisited, so two different routes to the same node at the same depth are both kept
        // and every shortest path is enumerated.
        val visited = hashSetOf(observerId)
        // Each frontier entry pairs the steps taken so far with the node they end at. Every
        // extension builds a new list with +, so memory grows with the number of parallel routes.
        var frontier = listOf(emptyList<PathStep>() to observerId)
        var depth = 0
        // depth counts finished layers, so the longest returned path has maxDepth hops. With the
        // default of 5, a target six hops away has no path. A maxDepth of 0 or less never
        // searches.
        while (frontier.isNotEmpty() && depth < maxDepth) {
            val next = mutableListOf<Pair<List<PathStep>, String>>()
            val nextVisited = hashSetOf<String>()
            for ((path, currentId) in frontier) {
                for (edge in adjacency.edges[currentId] ?: emptyList()) {
                    // The target is never added to visited, so it can be reached by several edges
                    // in the same layer. Nodes from earlier layers are skipped, which keeps every
                    // path free of repeats.
                    if (edge.personId in visited) continue
                    // The third argument is true only for a sibling step taken along an inferred
                    // edge that has no record.
                    val stepPath = path + PathStep(
                        edge.type,
                        edge.personId,
                        edge.type == RelationshipType.SIBLING && edge.siblingRecord == null,
                    )
                    if (edge.personId == targetId) {
                        paths.add(stepPath)
                        // Reaching MAX_PATHS returns at once, even mid-layer. The kept paths are
                        // the first ones in sorted edge order, and the rest are never evaluated.
                        if (paths.size >= MAX_PATHS) return paths
                    } else {
                        // A node of the current layer can appear in next several times, once per
                        // distinct route to it.
                        nextVisited.add(edge.personId)
                        next.add(stepPath to edge.personId)
                    }
                }
            }
            if (paths.isNotEmpty()) break // 最短层已收集，更深层不可能更短
            visited.addAll(nextVisited)
            frontier = next
            depth++
        }
        return paths
    }

    private fun resolveInternal(adjacency: Adjacency, observerId: String, targetId: String): KinshipResult {
        // Self is answered before any lookup, so it is SELF even when the id is not in the graph.
        if (observerId == targetId) {
            return KinshipResult(
                observerId = observerId,
                targetId = targetId,
                relationshipPath = emptyList(),
                structuralDescription = "我",
                standardTitle = "我",
                confidence = Confidence.EXACT,
                missingInformation = emptySet(),
                kind = KinshipKind.SELF,
            )
        }
        // An unknown id on either side goes straight to UNRELATED, without a search or a
        // cousin-record check.
        if (observerId !in adjacency.persons || targetId !in adjacency.persons) {
            return unrelated(observerId, targetId)
        }
        val shortestPaths = shortestPaths(adjacency, observerId, targetId)
        if (shortestPaths.isEmpty()) {
            // Cousin records are not path edges, so a declared cousin is found only here, when no
            // path exists within maxDepth. If any path exists, its result is used instead.
            return declaredCousin(adjacency, observerId, targetId) ?: unrelated(observerId, targetId)
        }
        // Every shortest path is evaluated and the lowest rank wins. minBy returns the first
        // minimal element, so among equally ranked results, the path found first in sorted edge
        // order supplies the answer.
        return shortestPaths
            .map { path -> evaluate(adjacency, observerId, path) }
            .minBy(::rank)
            .let { result ->
                val tiedConflict = shortestPaths
                    .map { path -> evaluate(adjacency, observerId, path) }
                    .filter { rank(it) == rank(result) }
                    .drop(1)
                    .any { it.standardTitle != null && it.standardTitle != result.standardTitle }
                // The tie check evaluates the paths again, drops the first equally ranked result
                // (the winner), and clears the title only if another tied path names a different
                // non-null title. For two tied paths with different titles, the winner's
                // structural description stays but standardTitle becomes null.
                if (tiedConflict) result.copy(standardTitle = null) else result
            }
    }

    /**
     * Lower is better. A DERIVED result with a null title still ranks 0 when exact, so it beats
     * any STRUCTURAL result, which ranks 2.
     */
    private fun rank(result: KinshipResult): Int = when {
        result.kind == KinshipKind.DERIVED && result.confidence == Confidence.EXACT -> 0
        result.kind == KinshipKind.DERIVED && result.confidence == Confidence.PARTIAL -> 1
        else -> 2
    }

    /** 找不到关系路径时返回未关联结果。 */
    private fun unrelated(observerId: String, targetId: String) = KinshipResult(
        observerId = observerId,
        targetId = targetId,
        relationshipPath = emptyList(),
        structuralDescription = "未关联到我",
        standardTitle = null,
        confidence = Confidence.PARTIAL,
        missingInformation = setOf(MissingInformation.NO_PATH),
        kind = KinshipKind.UNRELATED,
    )

    /**
     * 找不到关系路径、但观察者与目标之间有声明的堂表亲记录时：按堂表亲称呼。
     * 长幼不明时降为 PARTIAL，并提示补齐出生日期。
     */
    private fun declaredCousin(adjacency: Adjacency, observerId: String, targetId: String): KinshipResult? {
        // Only the observer's entry is checked. Records are stored under both ids, so this covers
        // records written in either direction.
        adjacency.cousinRecords[observerId]?.get(targetId) ?: return null
        val targetMale = adjacency.genderOf(targetId) == Gender.MALE
        // The result is the target's order relative to the observer: the declared record order
        // first, then birthdays.
        val order = cousinOrder(adjacency, targetId, observerId)
        val steps = listOf(PathStep(RelationshipType.COUSIN, targetId))
        // OLDER, YOUNGER and SAME give an exact result. SAME passes through seniorityChar to 堂表兄弟
        // or 堂表姐妹.
        return when (order) {
            RelativeAgeOrder.OLDER, RelativeAgeOrder.YOUNGER, RelativeAgeOrder.SAME -> derived(
                observerId, targetId, steps,
                structural = "堂表亲（${if (targetMale) "兄弟" else "姐妹"}）",
                title = "堂表${seniorityChar(order, targetMale)}",
            )
            // With no order, the title still uses the unordered 堂表兄弟 or 堂表姐妹, but confidence drops
            // to PARTIAL and BIRTH_DATES is reported missing.
            null -> derived(
                observerId, targetId, steps,
                structural = "堂表亲（${if (targetMale) "兄弟" else "姐妹"}）",
                title = "堂表${seniorityChar(order, targetMale)}",
                confidence = Confidence.PARTIAL,
                missing = setOf(MissingInformation.BIRTH_DATES),
            )
        }
    }

    /**
     * 路径 -> 结果。直接关系与常见两跳关系查固定规则；其余依次交给扩展规则、
     * 配偶转述，最后退到逐跳组合的结构描述（「X的Y的...」）。
     */
    private fun evaluate(adjacency: Adjacency, observerId: String, path: List<PathStep>): KinshipResult {
        // Rules match the exact list of hop types, so each pattern fires only for paths of exactly
        // that shape and length.
        val types = path.map { it.type }
        val targetId = path.last().personId
        // When the target's gender is anything but MALE, including unset, targetMale is false and
        // the female titles are chosen.
        val targetGender = adjacency.genderOf(targetId)
        val targetMale = targetGender == Gender.MALE
        if (types == listOf(RelationshipType.PARENT)) {
            val title = if (targetMale) "父亲" else "母亲"
            return derived(observerId, targetId, path, structural = title, title = title)
        }
        if (types == listOf(RelationshipType.CHILD)) {
            val title = if (targetMale) "儿子" else "女儿"
            return derived(observerId, targetId, path, structural = title, title = title)
        }
        // Only the spouse rule tells a non-male, non-female gender apart, falling back to the
        // neutral 配偶.
        if (types == listOf(RelationshipType.SPOUSE)) {
            val title = when (targetGender) {
                Gender.FEMALE -> "妻子"
                Gender.MALE -> "丈夫"
                else -> "配偶"
            }
            return derived(observerId, targetId, path, structural = title, title = title)
        }
        if (types == listOf(RelationshipType.SIBLING)) {
            // The order is the target relative to the observer: birthdays first, then any explicit
            // record. An inferred sibling without dates ends in the null branch.
            return when (siblingOrder(adjacency, targetId, observerId)) {
                RelativeAgeOrder.OLDER -> derived(
                    observerId, targetId, path,
                    structural = if (targetMale) "哥哥" else "姐姐",
                    title = if (targetMale) "哥哥" else "姐姐",
                )
                RelativeAgeOrder.YOUNGER -> derived(
                    observerId, targetId, path,
                    structural = if (targetMale) "弟弟" else "妹妹",
                    title = if (targetMale) "弟弟" else "妹妹",
                )
                // SAME is exact but has no standard title, so the result stays at rank 0 while
                // showing only 兄弟 or 姐妹.
                RelativeAgeOrder.SAME -> derived(
                    observerId, targetId, path,
                    structural = if (targetMale) "兄弟" else "姐妹",
                    title = null,
                )
                // 长幼待确认：只给结构词不标长幼
                null -> derived(
                    observerId, targetId, path,
                    structural = if (targetMale) "兄弟" else "姐妹",
                    title = null,
                    confidence = Confidence.PARTIAL,
                    missing = setOf(MissingInformation.SIBLING_AGE_ORDER),
                )
            }
        }
        // 两跳
        if (types == listOf(RelationshipType.PARENT, RelationshipType.PARENT)) {
            // The first hop's gender decides the paternal or maternal side, and the target's
            // gender picks the grandparent word.
            val paternal = adjacency.genderOf(path[0].personId) == Gender.MALE
            return when {
                paternal && targetMale -> derived(observerId, targetId, path, "父亲的父亲", title = "爷爷")
                paternal -> derived(observerId, targetId, path, "父亲的母亲", title = "奶奶")
                targetMale -> derived(observerId, targetId, path, "母亲的父亲", title = "姥爷")
                else -> derived(observerId, targetId, path, "母亲的母亲", title = "姥姥")
            }
        }
        if (types == listOf(RelationshipType.SPOUSE, RelationshipType.PARENT)) {
            val spouseGender = adjacency.genderOf(path[0].personId)
            val observerGender = adjacency.genderOf(observerId)
            // The structural text is the hop-by-hop label, such as 妻子的母亲. A title needs an
            // opposite-gender couple, so same-gender or unset-gender couples keep a null title.
            val structural = composedLabel(adjacency, observerId, path)
            val title = when {
                observerGender == Gender.MALE && spouseGender == Gender.FEMALE -> if (targetMale) "岳父" else "岳母"
                observerGender == Gender.FEMALE && spouseGender == Gender.MALE -> if (targetMale) "公公" else "婆婆"
                else -> null
            }
            return derived(observerId, targetId, path, structural, title = title)
        }
        // For a father's brother, the order is the uncle relative to the father, not to the
        // observer: older gives 伯父 and younger gives 叔叔. Aunts and maternal uncles get one title
        // with no order check.
        if (types == listOf(RelationshipType.PARENT, RelationshipType.SIBLING)) {
            val paternal = adjacency.genderOf(path[0].personId) == Gender.MALE
            return if (paternal) {
                if (!targetMale) derived(observerId, targetId, path, "父亲的姐妹", title = "姑姑")
                else when (siblingOrder(adjacency, targetId, path[0].personId)) {
                    RelativeAgeOrder.OLDER -> derived(observerId, targetId, path, "父亲的哥哥", title = "伯父")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, targetId, path, "父亲的弟弟", title = "叔叔")
                    RelativeAgeOrder.SAME -> derived(observerId, targetId, path, "父亲的兄弟", title = null)
                    null -> derived(
                        observerId, targetId, path, "父亲的兄弟", title = null,
                        confidence = Confidence.PARTIAL,
                        missing = setOf(MissingInformation.SIBLING_AGE_ORDER),
                    )
                }
            } else {
                if (targetMale) derived(observerId, targetId, path, "母亲的兄弟", title = "舅舅")
                else derived(observerId, targetId, path, "母亲的姐妹", title = "姨妈")
            }
        }
        // This is the fallback chain. extended covers the listed longer patterns. spouseNamed
        // re-evaluates spouse-led paths from the spouse's view. Anything left becomes a STRUCTURAL
        // result.
        extended(adjacency, observerId, path)?.let { return it }
        spouseNamed(adjacency, observerId, path)?.let { return it }
        return structural(observerId, targetId, adjacency, path)
    }

    /**
     * 路径第 index 跳的中文标签：兄弟姐妹按与上一跳成员（首跳为观察者）的长幼
     * 定哥/弟/姐/妹，未知时回落兄弟/姐妹。
     */
    private fun stepLabel(adjacency: Adjacency, observerId: String, path: List<PathStep>, index: Int): String {
        // Each hop is labelled from the gender of the person it reaches; only sibling hops also
        // need an age order.
        val step = path[index]
        val male = adjacency.genderOf(step.personId) == Gender.MALE
        return when (step.type) {
            RelationshipType.PARENT -> if (male) "父亲" else "母亲"
            RelationshipType.SPOUSE -> if (male) "丈夫" else "妻子"
            RelationshipType.SIBLING -> {
                // A sibling hop is compared with the person one step earlier. In
                // PARENT,SIBLING,SPOUSE, a father F born before his brother U gives U the word 弟弟,
                // so the label reads 父亲的弟弟的妻子.
                val viewpointId = if (index == 0) observerId else path[index - 1].personId
                when (siblingOrder(adjacency, step.personId, viewpointId)) {
                    RelativeAgeOrder.OLDER -> if (male) "哥哥" else "姐姐"
                    RelativeAgeOrder.YOUNGER -> if (male) "弟弟" else "妹妹"
                    else -> if (male) "兄弟" else "姐妹"
                }
            }
            // The when must cover every RelationshipType. Cousin steps do not come out of
            // shortestPaths, because cousin records are not edges.
            RelationshipType.COUSIN -> "堂表亲"
            RelationshipType.CHILD -> if (male) "儿子" else "女儿"
        }
    }

    /** 逐跳组合的完整结构描述：恒为「X的Y的...」。 */
    private fun composedLabel(adjacency: Adjacency, observerId: String, path: List<PathStep>): String =
        path.indices.joinToString("的") { stepLabel(adjacency, observerId, path, it) }

    /**
     * 常见扩展路径的显式称呼；未收录的组合返回 null，交给通用结构解释。
     */
    private fun extended(adjacency: Adjacency, observerId: String, path: List<PathStep>): KinshipResult? {
        // male(i) reads the gender of the person reached at hop i, so male(0) is the first
        // relative after the observer. An unset gender counts as false.
        fun male(index: Int): Boolean = adjacency.genderOf(path[index].personId) == Gender.MALE
        val types = path.map { it.type }
        val targetMale = adjacency.genderOf(path.last().personId) == Gender.MALE
        // structural is computed up front on every call, including calls that end up returning
        // null.
        val structural = composedLabel(adjacency, observerId, path)
        // 兄弟姐妹的配偶
        if (types == listOf(RelationshipType.SIBLING, RelationshipType.SPOUSE)) {
            // A sibling and spouse of the same gender get no title but still an exact DERIVED
            // result.
            val siblingMale = male(0)
            if (siblingMale && targetMale || !siblingMale && !targetMale) {
                return derived(observerId, path.last().personId, path, structural, title = null)
            }
            // The in-law title follows the sibling's age relative to the observer. An older
            // brother's wife is 嫂子, and a younger sister's husband is 妹夫.
            val order = siblingOrder(adjacency, path[0].personId, observerId)
            if (siblingMale) {
                return when (order) {
                    RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = "嫂子")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = "弟媳")
                    RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = null)
                    null -> derived(observerId, path.last().personId, path, structural, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.SIBLING_AGE_ORDER))
                }
            }
            return when (order) {
                RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = "姐夫")
                RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = "妹夫")
                RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = null)
                null -> derived(observerId, path.last().personId, path, structural, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.SIBLING_AGE_ORDER))
            }
        }
        // 配偶的兄弟姐妹
        if (types == listOf(RelationshipType.SPOUSE, RelationshipType.SIBLING)) {
            // Titles need an opposite-gender couple. Otherwise the early return in the else branch
            // gives a DERIVED result with a null title.
            val spouseGender = adjacency.genderOf(path[0].personId)
            val observerGender = adjacency.genderOf(observerId)
            val titles = when {
                observerGender == Gender.MALE && spouseGender == Gender.FEMALE ->
                    if (targetMale) ("大舅子" to "小舅子") else ("大姨子" to "小姨子")
                observerGender == Gender.FEMALE && spouseGender == Gender.MALE ->
                    if (targetMale) ("大伯子" to "小叔子") else ("大姑子" to "小姑子")
                else -> return derived(observerId, path.last().personId, path, structural, title = null)
            }
            // Older or younger is the target relative to the spouse, not the observer. A sibling
            // older than the spouse takes the pair's first element, such as 大舅子.
            return when (siblingOrder(adjacency, path.last().personId, path[0].personId)) {
                RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = titles.first)
                RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = titles.second)
                RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = null)
                null -> derived(observerId, path.last().personId, path, structural, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.SIBLING_AGE_ORDER))
            }
        }
        // 子女的配偶
        if (types == listOf(RelationshipType.CHILD, RelationshipType.SPOUSE)) {
            // The child's gender picks the in-law word. A same-gender pairing, or an unset gender
            // on the target, yields no title.
            val childMale = male(0)
            return when {
                childMale && !targetMale -> derived(observerId, path.last().personId, path, structural, title = "儿媳")
                !childMale && targetMale -> derived(observerId, path.last().personId, path, structural, title = "女婿")
                else -> derived(observerId, path.last().personId, path, structural, title = null)
            }
        }
        // 孙辈
        if (types == listOf(RelationshipType.CHILD, RelationshipType.CHILD)) {
            // A son's children are 孙 and a non-male child's children are 外孙; the target's gender
            // then picks the suffix.
            val childMale = male(0)
            return when (childMale) {
                true -> derived(observerId, path.last().personId, path, structural, title = if (targetMale) "孙子" else "孙女")
                false -> derived(observerId, path.last().personId, path, structural, title = if (targetMale) "外孙" else "外孙女")
            }
        }
        // 兄弟姐妹的子女
        if (types == listOf(RelationshipType.SIBLING, RelationshipType.CHILD)) {
            // A brother's children are 侄 and a non-male sibling's children are 外甥; no age order is
            // involved.
            val siblingMale = male(0)
            return derived(observerId, path.last().personId, path, structural, title = if (siblingMale) {
                if (targetMale) "侄子" else "侄女"
            } else {
                if (targetMale) "外甥" else "外甥女"
            })
        }
        // 父母兄弟姐妹的配偶
        if (types == listOf(RelationshipType.PARENT, RelationshipType.SIBLING, RelationshipType.SPOUSE)) {
            // male(0) is the parent and male(1) is the parent's sibling. The four combinations
            // cover the father's brother, the father's sister, the mother's brother and the
            // mother's sister.
            val parentMale = male(0)
            val auntUncleMale = male(1)
            if (parentMale && auntUncleMale) {
                if (targetMale) return derived(observerId, path.last().personId, path, structural, title = null)
                // For the wife of a father's brother, the brother's order relative to the father
                // chooses between 伯母 and 婶婶.
                val order = siblingOrder(adjacency, path[1].personId, path[0].personId)
                return when (order) {
                    RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = "伯母")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = "婶婶")
                    RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = null)
                    null -> derived(observerId, path.last().personId, path, structural, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.SIBLING_AGE_ORDER))
                }
            }
            // The remaining branches give a title only for the expected spouse gender, such as 姑父
            // for a father's sister's husband. The final line covers the mother's sister.
            if (parentMale && !auntUncleMale) return derived(observerId, path.last().personId, path, structural, title = if (targetMale) "姑父" else null)
            if (!parentMale && auntUncleMale) return derived(observerId, path.last().personId, path, structural, title = if (!targetMale) "舅妈" else null)
            return derived(observerId, path.last().personId, path, structural, title = if (targetMale) "姨夫" else null)
        }
        // 堂表兄弟姐妹
        if (types == listOf(RelationshipType.PARENT, RelationshipType.SIBLING, RelationshipType.CHILD)) {
            // Only a father's brother's child counts as 堂; every other combination of parent and
            // sibling gives 表.
            val parentPaternal = male(0) && male(1)
            val cousinLabel = if (parentPaternal) "堂" else "表"
            val unorderedCousinTitle = cousinLabel + if (targetMale) "兄弟" else "姐妹"
            // The order is the cousin relative to the observer, via cousinOrder: a declared cousin
            // record first, then birthdays.
            val order = cousinOrder(adjacency, path.last().personId, observerId)
            return when (order) {
                RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = cousinLabel + (if (targetMale) "哥" else "姐"))
                RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = cousinLabel + (if (targetMale) "弟" else "妹"))
                RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = unorderedCousinTitle)
                // SAME keeps the unordered title as exact. An unknown order keeps that same title
                // but marks it PARTIAL with BIRTH_DATES missing.
                null -> derived(observerId, path.last().personId, path, structural, title = unorderedCousinTitle, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.BIRTH_DATES))
            }
        }
        // 配偶的兄弟姐妹的配偶
        if (types == listOf(RelationshipType.SPOUSE, RelationshipType.SIBLING, RelationshipType.SPOUSE)) {
            // Only two patterns get titles: husbands of sisters (连襟) and wives of brothers (妯娌).
            // Everything else returns null, so spouseNamed can resolve the path from the spouse's
            // side.
            val observerGender = adjacency.genderOf(observerId)
            val spouseGender = adjacency.genderOf(path[0].personId)
            val midFemale = adjacency.genderOf(path[1].personId) == Gender.FEMALE
            if (observerGender == Gender.MALE && spouseGender == Gender.FEMALE && midFemale && targetMale) {
                return derived(observerId, path.last().personId, path, structural, title = "连襟")
            }
            if (observerGender == Gender.FEMALE && spouseGender == Gender.MALE && !midFemale && !targetMale) {
                return derived(observerId, path.last().personId, path, structural, title = "妯娌")
            }
            return null
        }

        // 曾祖辈
        if (types == listOf(RelationshipType.PARENT, RelationshipType.PARENT, RelationshipType.PARENT)) {
            // The genders of hops 0 and 1 choose the prefix: the father's father's parents use 太,
            // the father's mother's parents 曾外祖, the mother's father's parents 太姥, and the
            // mother's mother's parents 外曾外祖.
            val p0Male = male(0)
            val p1Male = male(1)
            return derived(observerId, path.last().personId, path, structural, title = when {
                p0Male && p1Male -> if (targetMale) "太爷爷" else "太奶奶"
                p0Male -> if (targetMale) "曾外祖父" else "曾外祖母"
                p1Male -> if (targetMale) "太姥爷" else "太姥姥"
                else -> if (targetMale) "外曾外祖父" else "外曾外祖母"
            })
        }
        // 祖辈的兄弟姐妹
        if (types == listOf(RelationshipType.PARENT, RelationshipType.PARENT, RelationshipType.SIBLING)) {
            // For a grandfather's brother, the order relative to that grandfather picks 伯 or 叔;
            // the 外 prefix marks the mother's-father side.
            val p0Male = male(0)
            val p1Male = male(1)
            if (p0Male && p1Male && targetMale) {
                val order = siblingOrder(adjacency, path.last().personId, path[1].personId)
                return when (order) {
                    RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = "伯祖父")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = "叔祖父")
                    RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = null)
                    null -> derived(observerId, path.last().personId, path, structural, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.SIBLING_AGE_ORDER))
                }
            }
            if (!p0Male && p1Male && targetMale) {
                val order = siblingOrder(adjacency, path.last().personId, path[1].personId)
                return when (order) {
                    RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = "外伯祖父")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = "外叔祖父")
                    RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = null)
                    null -> derived(observerId, path.last().personId, path, structural, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.SIBLING_AGE_ORDER))
                }
            }
            // The remaining cases have no order. A paternal grandfather's sister is 姑奶奶,
            // grandmothers' siblings take 舅 or 姨 forms, and the mother's side uses 姥 forms.
            return derived(observerId, path.last().personId, path, structural, title = when {
                p0Male && p1Male -> "姑奶奶"
                p0Male -> if (targetMale) "舅爷爷" else "姨奶奶"
                p1Male -> "姑姥姥"
                else -> if (targetMale) "舅姥爷" else "姨姥姥"
            })
        }
        // 祖辈兄弟姐妹的配偶
        if (types == listOf(RelationshipType.PARENT, RelationshipType.PARENT, RelationshipType.SIBLING, RelationshipType.SPOUSE)) {
            // Hop 0 is the parent, hop 1 the grandparent, hop 2 the grandparent's sibling, and the
            // last hop that sibling's spouse.
            val p0Male = male(0)
            val p1Male = male(1)
            val p2Male = male(2)
            // When the sibling is a grandfather's brother, only a wife gets a title. It is chosen
            // by the brother's order relative to the grandfather and prefixed with 外 when the
            // parent is not male.
            if (p1Male && p2Male) {
                if (targetMale) return derived(observerId, path.last().personId, path, structural, title = null)
                val order = siblingOrder(adjacency, path[2].personId, path[1].personId)
                return when (order) {
                    RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, structural, title = if (p0Male) "伯祖母" else "外伯祖母")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, structural, title = if (p0Male) "叔祖母" else "外叔祖母")
                    RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, structural, title = null)
                    null -> derived(observerId, path.last().personId, path, structural, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.SIBLING_AGE_ORDER))
                }
            }
            // For a grandfather's sister, a grandmother's brother or a grandmother's sister, a
            // title appears only for the spouse gender opposite to the sibling's. The father's
            // side uses 爷 or 奶 forms and the mother's side uses 姥 forms.
            if (p1Male && !p2Male) return derived(observerId, path.last().personId, path, structural, title = if (targetMale) (if (p0Male) "姑爷爷" else "姑姥爷") else null)
            if (!p1Male && p2Male) return derived(observerId, path.last().personId, path, structural, title = if (!targetMale) (if (p0Male) "舅奶奶" else "舅姥姥") else null)
            return derived(observerId, path.last().personId, path, structural, title = if (targetMale) (if (p0Male) "姨爷爷" else "姨姥爷") else null)
        }
        // 父母的堂表兄弟姐妹
        if (types == listOf(RelationshipType.PARENT, RelationshipType.PARENT, RelationshipType.SIBLING, RelationshipType.CHILD)) {
            // The target is a child of the grandparent's sibling, which makes them the parent's
            // cousin. 堂 requires both the grandparent and that sibling to be male.
            val parentMale = male(0)
            val cousinLabel = if (male(1) && male(2)) "堂" else "表"
            // The order is the cousin relative to the observer's parent at hop 0, because the
            // title sits at the parent's generation.
            val order = cousinOrder(adjacency, path.last().personId, path[0].personId)
            // The label is built directly, for example 父亲的堂哥, rather than through composedLabel.
            val label = (if (parentMale) "父亲" else "母亲") + "的" + cousinLabel + seniorityChar(order, targetMale)
            // Only a father's male cousin is split by order into 伯 and 叔. The others get 姑, 舅 or 姨
            // with exact confidence, whether or not the order is known.
            if (parentMale && targetMale) {
                return when (order) {
                    RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "伯")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "叔")
                    RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, label, title = null)
                    null -> derived(observerId, path.last().personId, path, label, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.BIRTH_DATES))
                }
            }
            return derived(observerId, path.last().personId, path, label, title = when {
                parentMale -> cousinLabel + "姑"
                targetMale -> cousinLabel + "舅"
                else -> cousinLabel + "姨"
            })
        }
        // 父母的堂表兄弟姐妹的配偶
        if (types == listOf(RelationshipType.PARENT, RelationshipType.PARENT, RelationshipType.SIBLING, RelationshipType.CHILD, RelationshipType.SPOUSE)) {
            val parentMale = male(0)
            val cousinMale = male(3)
            val cousinLabel = if (male(1) && male(2)) "堂" else "表"
            // The order compares hop 3, the parent's cousin, with the parent. It feeds both the
            // label and the choice between 伯母 and 婶.
            val order = cousinOrder(adjacency, path[3].personId, path[0].personId)
            val label = (if (parentMale) "父亲" else "母亲") + "的" + cousinLabel + seniorityChar(order, cousinMale) +
                (if (targetMale) "的丈夫" else "的妻子")
            // For a father's male cousin, only a wife gets a title, chosen by that cousin's order.
            // Other branches title only the opposite-gender spouse.
            if (parentMale && cousinMale) {
                if (targetMale) return derived(observerId, path.last().personId, path, label, title = null)
                return when (order) {
                    RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "伯母")
                    RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "婶")
                    RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, label, title = null)
                    null -> derived(observerId, path.last().personId, path, label, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.BIRTH_DATES))
                }
            }
            return derived(observerId, path.last().personId, path, label, title = when {
                parentMale -> if (targetMale) cousinLabel + "姑父" else null
                cousinMale -> if (!targetMale) cousinLabel + "舅妈" else null
                else -> if (targetMale) cousinLabel + "姨夫" else null
            })
        }
        // 堂表兄弟姐妹的配偶
        if (types == listOf(RelationshipType.PARENT, RelationshipType.SIBLING, RelationshipType.CHILD, RelationshipType.SPOUSE)) {
            // Hop 2 is the cousin and the last hop is the cousin's spouse. 堂 requires both the
            // father and the father's brother to be male.
            val maternalCousin = !(male(0) && male(1))
            val cousinLabel = if (maternalCousin) "表" else "堂"
            val childMale = male(2)
            val order = cousinOrder(adjacency, path[2].personId, observerId)
            val label = cousinLabel + seniorityChar(order, childMale) + (if (targetMale) "的丈夫" else "的妻子")
            // A cousin and spouse of the same gender get no title. Otherwise the cousin's order
            // relative to the observer picks 嫂 or 弟媳, or 姐夫 or 妹夫.
            if (childMale == targetMale) return derived(observerId, path.last().personId, path, label, title = null)
            return if (childMale) when (order) {
                RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "嫂")
                RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "弟媳")
                RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, label, title = null)
                null -> derived(observerId, path.last().personId, path, label, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.BIRTH_DATES))
            } else when (order) {
                RelativeAgeOrder.OLDER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "姐夫")
                RelativeAgeOrder.YOUNGER -> derived(observerId, path.last().personId, path, label, title = cousinLabel + "妹夫")
                RelativeAgeOrder.SAME -> derived(observerId, path.last().personId, path, label, title = null)
                null -> derived(observerId, path.last().personId, path, label, title = null, confidence = Confidence.PARTIAL, missing = setOf(MissingInformation.BIRTH_DATES))
            }
        }
        // 堂表兄弟姐妹的子女
        if (types == listOf(RelationshipType.PARENT, RelationshipType.SIBLING, RelationshipType.CHILD, RelationshipType.CHILD)) {
            // The cousin at hop 2 keeps its 堂 or 表 prefix. The order affects only the structural
            // label, such as 堂哥的儿子, not the title.
            val maternalCousin = !(male(0) && male(1))
            val cousinLabel = if (maternalCousin) "表" else "堂"
            val cousinMale = male(2)
            val order = cousinOrder(adjacency, path[2].personId, observerId)
            return derived(observerId, path.last().personId, path, cousinLabel + seniorityChar(order, cousinMale) + (if (targetMale) "的儿子" else "的女儿"), title = when {
                cousinMale && targetMale -> cousinLabel + "侄"
                cousinMale -> cousinLabel + "侄女"
                targetMale -> cousinLabel + "外甥"
                else -> cousinLabel + "外甥女"
            })
        }
        // 兄弟姐妹子女的配偶
        if (types == listOf(RelationshipType.SIBLING, RelationshipType.CHILD, RelationshipType.SPOUSE)) {
            // A title needs the spouse's gender to be opposite to that of the sibling's child at
            // hop 1; every other combination gives null.
            val p0Male = male(0)
            val p1Male = male(1)
            return derived(observerId, path.last().personId, path, structural, title = when {
                p0Male && p1Male && !targetMale -> "侄媳"
                p0Male && !p1Male && targetMale -> "侄女婿"
                !p0Male && p1Male && !targetMale -> "外甥媳"
                !p0Male && !p1Male && targetMale -> "外甥女婿"
                else -> null
            })
        }
        // 兄弟姐妹的孙辈
        if (types == listOf(RelationshipType.SIBLING, RelationshipType.CHILD, RelationshipType.CHILD)) {
            // The genders of the sibling at hop 0 and of their child at hop 1 choose among the 侄
            // and 外甥 stems, and 外孙 marks a daughter's child.
            val p0Male = male(0)
            val p1Male = male(1)
            return derived(observerId, path.last().personId, path, structural, title = when {
                p0Male && p1Male -> if (targetMale) "侄孙" else "侄孙女"
                p0Male -> if (targetMale) "侄外孙" else "侄外孙女"
                p1Male -> if (targetMale) "外甥孙" else "外甥孙女"
                else -> if (targetMale) "外甥外孙" else "外甥外孙女"
            })
        }
        // 子女配偶的父母
        if (types == listOf(RelationshipType.CHILD, RelationshipType.SPOUSE, RelationshipType.PARENT)) {
            // Any child's spouse's parent is 亲家公 or 亲家母, decided by the target's gender alone.
            return derived(observerId, path.last().personId, path, structural, title = if (targetMale) "亲家公" else "亲家母")
        }
        // 孙辈的配偶
        if (types == listOf(RelationshipType.CHILD, RelationshipType.CHILD, RelationshipType.SPOUSE)) {
            val p0Male = male(0)
            val p1Male = male(1)
            return derived(observerId, path.last().personId, path, structural, title = when {
                p0Male && p1Male && !targetMale -> "孙媳"
                p0Male && !p1Male && targetMale -> "孙女婿"
                !p0Male && p1Male && !targetMale -> "外孙媳"
                !p0Male && !p1Male && targetMale -> "外孙女婿"
                else -> null
            })
        }
        // 曾孙辈
        if (types == listOf(RelationshipType.CHILD, RelationshipType.CHILD, RelationshipType.CHILD)) {
            // Prefixes follow the genders of hops 0 and 1, mirroring the great-grandparent rule.
            val p0Male = male(0)
            val p1Male = male(1)
            return derived(observerId, path.last().personId, path, structural, title = if (p0Male && p1Male) { if (targetMale) "曾孙" else "曾孙女" } else if (p0Male) { if (targetMale) "曾外孙" else "曾外孙女" } else if (p1Male) { if (targetMale) "外曾孙" else "外曾孙女" } else { if (targetMale) "外曾外孙" else "外曾外孙女" })
        }
        // null passes the path on to spouseNamed and then to the structural fallback.
        return null
    }

    /**
     * 以配偶开头、其后为父母或兄弟姐妹的多跳路径：先站在配偶视角推导，
     * 再在结构描述前加「妻子的/丈夫的」。
     */
    private fun spouseNamed(adjacency: Adjacency, observerId: String, path: List<PathStep>): KinshipResult? {
        // Only paths that start with a spouse and continue with a parent or sibling qualify.
        // Two-hop forms are excluded here because evaluate and extended already handle
        // SPOUSE,PARENT and SPOUSE,SIBLING.
        if (path.first().type != RelationshipType.SPOUSE) return null
        val tail = path.drop(1)
        if (tail.isEmpty()) return null
        if (tail.first().type != RelationshipType.PARENT && tail.first().type != RelationshipType.SIBLING) return null
        if (tail.size == 1) return null
        val spouseId = path[0].personId
        // This calls evaluate recursively, with the spouse as observer and the path minus its
        // first hop, so each call is shorter and the recursion ends. For example,
        // SPOUSE,PARENT,PARENT becomes PARENT,PARENT from the spouse, giving 爷爷 and the structural
        // 妻子的父亲的父亲.
        val titled = evaluate(adjacency, spouseId, tail)
        // A STRUCTURAL result from the spouse's view is rejected, so the caller's structural
        // fallback labels the whole path from the observer instead.
        if (titled.kind != KinshipKind.DERIVED) return null
        // Any spouse gender other than FEMALE, including unset, reads 丈夫.
        val spouseWord = if (adjacency.genderOf(spouseId) == Gender.FEMALE) "妻子" else "丈夫"
        // The title, confidence and missing information come unchanged from the spouse's view;
        // only the structural text gets the prefix.
        return KinshipResult(
            observerId = observerId,
            targetId = path.last().personId,
            relationshipPath = path,
            structuralDescription = spouseWord + "的" + titled.structuralDescription,
            standardTitle = titled.standardTitle,
            confidence = titled.confidence,
            missingInformation = titled.missingInformation,
            kind = KinshipKind.DERIVED,
        )
    }

    /** 不收录的路径组合退到逐跳组合结构描述。 */
    private fun structural(observerId: String, targetId: String, adjacency: Adjacency, path: List<PathStep>): KinshipResult = KinshipResult(
        observerId = observerId,
        targetId = targetId,
        relationshipPath = path,
        structuralDescription = composedLabel(adjacency, observerId, path),
        standardTitle = null,
        confidence = Confidence.EXACT,
        missingInformation = emptySet(),
        kind = KinshipKind.STRUCTURAL,
    )

    /**
     * This builds every DERIVED result. confidence defaults to EXACT and missing to empty, so rule
     * branches pass them only when an order is unknown.
     */
    private fun derived(observerId: String, targetId: String, path: List<PathStep>, structural: String, title: String?, confidence: Confidence = Confidence.EXACT, missing: Set<MissingInformation> = emptySet()) = KinshipResult(observerId, targetId, path, structural, title, confidence = confidence, missingInformation = missing, kind = KinshipKind.DERIVED)

    /** 邻接表的一条出边；显式兄弟边携带原始记录。 */
    private data class Edge(
        val type: RelationshipType,
        val personId: String,
        val siblingRecord: Relationship? = null,
    )

    /** 有效关系图的邻接表快照（一次 resolveAll 内共享，避免逐人重建）。 */
    private class Adjacency(
        val persons: Map<String, Person>,
        val birthdays: Map<String, PartialDate>,
        val edges: Map<String, List<Edge>>,
        val siblingRecords: Map<String, Map<String, Relationship>>,
        val cousinRecords: Map<String, Map<String, Relationship>>,
    ) {
        // Returns null for an id that is not in persons or has no gender set. Callers compare the
        // result with Gender.MALE, so null counts as non-male.
        fun genderOf(id: String) = persons[id]?.gender
    }

    private companion object {
        /**
         * This caps how many equally short paths one resolution gathers; shortestPaths returns as
         * soon as the cap is reached.
         */
        const val MAX_PATHS = 64
    }
}
