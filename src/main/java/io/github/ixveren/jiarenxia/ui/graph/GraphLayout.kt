/*
 * Turns a family overview plus per-person generation numbers into a drawable GraphModel. build
 * gets anchors, side assignment and family blocks from GraphStructure, measures each visible card
 * with the sizer, and passes all of these to GraphFamilyPlacement.place for coordinates. From
 * those positions it derives nodes, filtered and labelled edges, block rectangles, expand chips,
 * parent-group labels and row labels. Chips must be placed before group labels, because a label
 * over a block is lifted above that block's ABOVE chips. The helpers work only on the maps passed
 * to them, and nothing is kept between calls.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.ui.graph.PlacedChip.Align

/**
 * 关系图布局编排层：
 * - [GraphStructure]：锚点、侧别分配、家谱块；
 * - [GraphFamilyPlacement]：卡片坐标、家谱块与代际带的放置；
 * - 本对象：把位置编排成 [GraphModel]（边标签、展开 chip、父母组标签、行标签）。
 */
object GraphLayout {

    /**
     * visibleIds defaults to every person that has a generation; collapsedCount is not used in the
     * layout and goes into the model unchanged.
     */
    fun build(
        overview: FamilyOverview,
        generations: Map<String, Int>,
        visibleIds: Set<String> = generations.keys,
        collapsedCount: Int = 0,
        expandChips: List<GraphVisibility.Chip> = emptyList(),
        sizer: GraphCardSizer = GraphCardSizer.Default,
    ): GraphModel {
        val self = overview.self.person
        val byId = overview.byId
        val graph = overview.graph

        val anchors = GraphStructure.anchorsOf(graph, self.id)
        val assign = GraphStructure.assign(graph, anchors, byId)
        // Ids without a generation or without an overview entry are dropped silently, so every
        // later lookup by a visible id can expect both maps to answer.
        val visible = visibleIds.filterTo(mutableSetOf()) { it in generations && it in byId }
        val blocks = GraphStructure.blocksOf(graph, generations, visible, byId)
        val blockOf = mutableMapOf<String, GraphStructure.Block>()
        // If a person is a member of more than one block, the block that comes last in blocks
        // wins.
        for (b in blocks) for (m in b.memberIds) blockOf[m] = b

        val cardW = mutableMapOf<String, Float>()
        val cardH = mutableMapOf<String, Float>()
        for (id in visible) {
            val o = byId[id] ?: continue
            // The third argument tells the sizer whether this card is the self card, so the self
            // card can be measured differently.
            val (w, h) = sizer.measure(o.person.name, o.displayTitle, id == self.id)
            cardW[id] = w; cardH[id] = h
        }

        val placement =
            GraphFamilyPlacement.place(overview, generations, visible, blocks, assign, anchors, cardW, cardH)
        val px = placement.x; val py = placement.y
        val placedBlocks = placement.blocks.associateBy { it.id }
        val bands = placement.bands

        // 节点。
        val nodes = visible.mapNotNull { id ->
            val g = generations[id] ?: return@mapNotNull null
            // A visible person that the placement gave no coordinates is left out of the nodes,
            // not drawn at the origin.
            val x = px[id] ?: return@mapNotNull null; val y = py[id] ?: return@mapNotNull null
            // A person outside every block gets an empty block id; a missing size falls back to
            // 72×96 through wOf and hOf.
            GraphNode(id, x, y, g, blockOf[id]?.id.orEmpty(), wOf(cardW, id), hOf(cardH, id))
        }.sortedWith(compareBy({ it.y }, { it.x }))

        // 子 → 父母集合：供“兄弟共父”省略判定。
        val parentsOf = HashMap<String, MutableSet<String>>()
        // PARENT points from parent to child and CHILD from child to parent, so both directions
        // fill the same child → parents map.
        graph.relationships.forEach {
            when (it.type) {
                RelationshipType.PARENT -> parentsOf.getOrPut(it.targetPersonId) { mutableSetOf() }.add(it.sourcePersonId)
                RelationshipType.CHILD -> parentsOf.getOrPut(it.sourcePersonId) { mutableSetOf() }.add(it.targetPersonId)
                else -> Unit
            }
        }

        // 结构图（可见人之间除堂表亲外的关系）：用于判定堂表亲边是否已被其他连线说明。
        val structuralAdj = LinkedHashMap<String, MutableSet<String>>().also { adj ->
            for (r in graph.relationships) {
                // Cousin links are left out so that a cousin edge can never count as explained by
                // itself; each kept link is added in both directions.
                if (r.type == RelationshipType.COUSIN) continue
                if (r.sourcePersonId !in visible || r.targetPersonId !in visible) continue
                adj.getOrPut(r.sourcePersonId) { mutableSetOf() }.add(r.targetPersonId)
                adj.getOrPut(r.targetPersonId) { mutableSetOf() }.add(r.sourcePersonId)
            }
        }

        // 边：丢掉已有可见共同父母的兄弟姐妹边；丢掉同辈且已有结构路径说明的堂表亲边。
        val edges = graph.relationships.asSequence()
            .filter { it.sourcePersonId in visible && it.targetPersonId in visible }
            .filterNot { r ->
                if (r.type != RelationshipType.SIBLING) return@filterNot false
                // A sibling edge is dropped only when the pair shares a parent who is visible: A
                // and B with a common visible parent P are already joined through P, but if P is
                // hidden the edge stays.
                val a = parentsOf[r.sourcePersonId].orEmpty(); val b = parentsOf[r.targetPersonId].orEmpty()
                a.intersect(b).any { it in visible }
            }
            .filterNot { r ->
                if (r.type != RelationshipType.COUSIN) return@filterNot false
                // Cousin edges between different generations are always kept; same-generation ones
                // are dropped only when some non-cousin path already joins the two.
                if (generations[r.sourcePersonId] != generations[r.targetPersonId]) return@filterNot false
                alreadyExplained(structuralAdj, r.sourcePersonId, r.targetPersonId)
            }
            .map { GraphEdge(it.sourcePersonId, it.targetPersonId, it.type, edgeLabel(it, self, byId)) }.toList()

        // 家谱块 rect。
        val nodeById = nodes.associateBy { it.personId }
        // A block with no drawn member gets an inverted rect (left Float.MAX_VALUE, right
        // -Float.MAX_VALUE).
        val rects = placedBlocks.values.associate { it.id to blockRect(nodeById, it) }

        // 人物卡的外包矩形。
        val cardEnv = FloatRect(
            nodes.minOfOrNull { it.x } ?: Float.MAX_VALUE, nodes.minOfOrNull { it.y } ?: Float.MAX_VALUE,
            nodes.maxOfOrNull { it.right } ?: -Float.MAX_VALUE, nodes.maxOfOrNull { it.bottom } ?: -Float.MAX_VALUE,
        )

        // 展开 chip：按静态块 rect 尽量上/左右/下排列，位置固定。
        val chips = placeChips(expandChips, rects, assign, nodes, edges, cardEnv, placedBlocks, sizer)

        // 父母组标签：标在含“我”或配偶父母的家谱块上方。
        val groupLabels = buildList {
            // Falls back to a generic spouse word when there is no partner or the partner has no
            // overview entry.
            val partnerLabel = anchors.partnerId?.let { byId[it]?.displayTitle } ?: "配偶"
            // 各块上方已放置的 chip，标签要放在它们之上。
            val chipsAbove = chips.filter { it.align == Align.ABOVE }.groupBy { it.blockId }
            // A null partner id is skipped on the next line, so only the self-parents label is
            // built in that case.
            for ((aid, text) in listOf(anchors.selfId to "我的父母", anchors.partnerId to "${partnerLabel}的父母")) {
                aid ?: continue
                // 父辈集合作指纹，找出含这些父辈的家谱块。
                val fingerprint = GraphStructure.parentsOf(graph, aid).toSet()
                if (fingerprint.isEmpty()) continue
                for (b in placedBlocks.values) {
                    if (b.isAnchor) continue
                    if (b.memberIds.none { it in fingerprint }) continue
                    // The label is centred on the block rect. With block top 200, label height 16
                    // and no chips above, y = 200 − 4 − 16 = 180.
                    val r = rects[b.id] ?: continue
                    val (tlw, tlh) = sizer.labelOf(text)
                    // 标签放在家谱块之上；若上方已有展开 chip，就放到最高的 chip 之上。
                    val aboveChipsTop = chipsAbove[b.id]?.takeIf { it.isNotEmpty() }?.minOf { it.y }
                    add(GraphNote(text, r.cx - tlw / 2f, (aboveChipsTop ?: r.top) - 4f - tlh, tlw, tlh))
                }
            }
        }

        // 行标签：多行代际带中各行左端的标签。
        val laneMarks = buildList {
            for (band in bands) {
                // Single-row bands get no row labels.
                if (band.rows <= 1) continue
                // With no row labels the first row is skipped and only the continuation rows get
                // the fallback text; otherwise labelling starts at row 0.
                for (r in (if (band.rowLabels.isEmpty()) 1 else 0) until band.rows) {
                    val rowBlocks = placedBlocks.values.filter { it.generation == band.generation && it.row == r }
                    if (rowBlocks.isEmpty()) continue
                    // The label lines up with the left-most member card of any block in the row; a
                    // member with no x counts as 0.
                    val left = rowBlocks.minOf { blk -> blk.memberIds.minOf { px[it] ?: 0f } }
                    val text = band.rowLabels.getOrNull(r) ?: "同辈 · 接上行"
                    // 先测出标签尺寸，再把标签垂直居中到本行上沿的留白内。
                    val (labelW, labelH) = sizer.labelOf(text)
                    val rowGap = 28f
                    // Centres the label in a 28-unit strip that ends at the row top: rowTop 300
                    // and labelH 16 give y = 300 − 28 + 6 = 278.
                    val y = band.rowTops[r] - rowGap + (rowGap - labelH) / 2f
                    add(GraphNote(text, left, y, labelW, labelH))
                }
            }
        }
        // Counts persons with no generation at all, whether visible or not.
        val unplaced = graph.persons.count { it.id !in generations.keys }
        return GraphModel(
            nodes, edges, unplaced, bands, placedBlocks.values.toList(), collapsedCount,
            chips, groupLabels, laneMarks,
        )
    }

    /**
     * Fallback card size used when a person has no measured width or height.
     */
    private fun wOf(m: Map<String, Float>, id: String) = m[id] ?: 72f
    private fun hOf(m: Map<String, Float>, id: String) = m[id] ?: 96f

    /** BFS：a 在结构图（非堂表亲边）中是否可达 b → 堂表亲关系已被既有路径说明。 */
    private fun alreadyExplained(structuralAdj: Map<String, Set<String>>, a: String, b: String): Boolean {
        // Breadth-first search from a; seen stops cycles in the undirected graph from looping
        // forever.
        val seen = mutableSetOf(a); val queue = ArrayDeque<String>().apply { add(a) }
        while (queue.isNotEmpty()) {
            for (nxt in structuralAdj[queue.removeFirst()].orEmpty()) {
                // Returns as soon as b is reached from any node, before b itself is marked as
                // seen.
                if (nxt == b) return true
                if (seen.add(nxt)) queue.add(nxt)
            }
        }
        return false
    }

    /**
     * Union of the member cards' bounds; members without a node are ignored.
     */
    private fun blockRect(nodeById: Map<String, GraphNode>, b: FamilyBlock): FloatRect {
        var l = Float.MAX_VALUE
        var r = -Float.MAX_VALUE
        var t = Float.MAX_VALUE
        var btm = -Float.MAX_VALUE
        for (m in b.memberIds) {
            val n = nodeById[m] ?: continue
            l = minOf(l, n.x); r = maxOf(r, n.right); t = minOf(t, n.y); btm = maxOf(btm, n.bottom)
        }
        return FloatRect(l, t, r, btm)
    }

    /**
     * Strict comparisons, so a chip that only touches a card edge does not count as overlapping.
     */
    private fun overlapsCard(nodes: List<GraphNode>, x: Float, y: Float, w: Float, h: Float): Boolean =
        nodes.any { x < it.right && x + w > it.x && y < it.bottom && y + h > it.y }

    /** 该家谱块向上（up）或向下是否已有可见的父子连线。 */
    private fun blockHasVisibleLink(edges: List<GraphEdge>, b: FamilyBlock, up: Boolean): Boolean {
        // Each PARENT/CHILD edge is normalised to parent → child; up asks whether a member is the
        // child in some edge, and down asks whether a member is the parent.
        val members = b.memberIds.toSet()
        return edges.any { e ->
            when (e.type) {
                RelationshipType.PARENT, RelationshipType.CHILD -> {
                    val (from, to) = if (e.type == RelationshipType.PARENT) e.fromId to e.toId else e.toId to e.fromId
                    if (up) to in members else from in members
                }
                else -> false
            }
        }
    }

    /**
     * Noun for each direction, used in the chip text that also decides the chip's measured size.
     */
    fun chipNoun(dir: GraphVisibility.Dir): String = when (dir) {
        GraphVisibility.Dir.UP -> "长辈"
        GraphVisibility.Dir.DOWN -> "晚辈"
        GraphVisibility.Dir.SAME -> "平辈"
        GraphVisibility.Dir.ALL -> "家人"
    }

    /** 展开 chip 定位：按静态家谱块 rect 上/左右/下固定落位，同块同侧的多个 chip 依次错开。 */
    private fun placeChips(
        chips: List<GraphVisibility.Chip>,
        rects: Map<String, FloatRect>,
        assign: Map<String, GraphStructure.Assignment>,
        cards: List<GraphNode>,
        edges: List<GraphEdge>,
        cardEnv: FloatRect,
        placedBlocks: Map<String, FamilyBlock>,
        sizer: GraphCardSizer,
    ): List<PlacedChip> {
        // slot counts the chips already accepted per block and side; it is only raised when a chip
        // is accepted, so rejected chips leave no gap.
        if (chips.isEmpty()) return emptyList()
        val result = ArrayList<PlacedChip>()
        val slot = HashMap<Pair<String, Align>, Int>()
        for (chip in chips) {
            // Chips for blocks that were not placed are ignored.
            if (chip.blockId !in placedBlocks) continue
            val rect = rects[chip.blockId] ?: continue
            val cx = rect.cx; val cy = rect.cy
            val align = when (chip.dir) {
                // 平辈 chip 按所揭示的人多在左侧还是右侧决定落位，相当时落在下方。
                GraphVisibility.Dir.SAME -> {
                    // Revealed people with no side assignment count for neither side. Two on the
                    // left and one on the right give LEFT; a tie, including 0–0, gives BELOW.
                    val l = chip.reveals.count { assign[it]?.side == GraphSide.LEFT }
                    val r = chip.reveals.count { assign[it]?.side == GraphSide.RIGHT }
                    when {
                        l > r -> Align.LEFT
                        r > l -> Align.RIGHT
                        else -> Align.BELOW
                    }
                }
                GraphVisibility.Dir.UP -> Align.ABOVE
                GraphVisibility.Dir.DOWN -> Align.BELOW
                // ALL chips are never placed.
                GraphVisibility.Dir.ALL -> continue
            }
            val (cw, ch) = sizer.chipOf("${chipNoun(chip.dir)} ${chip.count} 位 ＋")
            val idx = slot.getOrDefault(chip.blockId to align, 0)
            val x: Float; val y: Float
            when (align) {
                // Above and below, chips start centred on the block and stack to the right. With
                // cx 100, cw 60 and idx 1, x = 100 − 30 + 64 = 134, placed 6 units off the rect
                // with 4 units between chips.
                Align.ABOVE -> { x = cx - cw / 2f + idx * (cw + 4f); y = rect.top - 6f - ch }
                Align.BELOW -> { x = cx - cw / 2f + idx * (cw + 4f); y = rect.bottom + 6f }
                // Left and right, chips start vertically centred and stack downward in steps of ch
                // + 4.
                Align.LEFT -> { x = rect.left - 6f - cw; y = cy - ch / 2f + idx * (ch + 4f) }
                Align.RIGHT -> { x = rect.right + 6f; y = cy - ch / 2f + idx * (ch + 4f) }
            }
            // 该侧已有真实连线通往此块时不再画；chip 始终不压人卡、不出 cardEnv。
            val sideBlocked = when (align) {
                // The !! lookup cannot fail because chips whose block is not in placedBlocks were
                // skipped earlier.
                Align.ABOVE -> blockHasVisibleLink(edges, placedBlocks[chip.blockId]!!, up = true)
                Align.BELOW -> blockHasVisibleLink(edges, placedBlocks[chip.blockId]!!, up = false)
                else -> false
            }
            if (sideBlocked) continue
            // Only horizontal containment in the card envelope is checked; a chip may still sit
            // above or below every card.
            if (x < cardEnv.left || x + cw > cardEnv.right) continue
            if (overlapsCard(cards, x, y, cw, ch)) continue
            slot[chip.blockId to align] = idx + 1
            result += PlacedChip(chip.dir, align, chip.count, chip.expands, chip.reveals, chip.blockId, x, y, cw, ch)
        }
        return result
    }

    /**
     * 关系边标签：
     *  - PARENT/CHILD：按父母与子女的性别得【父子 / 父女 / 母子 / 母女】。
     *  - SPOUSE：【夫妻】。
     *  - SIBLING：同性【兄弟 / 姐妹】；异性按年长者性别得【兄妹 / 姐弟】。年长者先看关系上记录的长幼，
     *    再看有自己参与时对方的标准称谓，都没有时按来源人算。
     *  - COUSIN：【堂表亲】。
     */
    private fun edgeLabel(rel: Relationship, self: Person, byId: Map<String, PersonOverview>): String? {
        // Gives no label when either end has no overview entry.
        val so = byId[rel.sourcePersonId] ?: return null
        val to = byId[rel.targetPersonId] ?: return null
        val sm = so.person.gender == Gender.MALE
        val tm = to.person.gender == Gender.MALE
        return when (rel.type) {
            RelationshipType.PARENT, RelationshipType.CHILD -> {
                // PARENT has the parent as source, and CHILD has it as target.
                val parentIsMale = if (rel.type == RelationshipType.PARENT) sm else tm
                val childIsMale = if (rel.type == RelationshipType.PARENT) tm else sm
                (if (parentIsMale) "父" else "母") + (if (childIsMale) "子" else "女")
            }
            RelationshipType.SPOUSE -> "夫妻"
            RelationshipType.COUSIN -> "堂表亲"
            RelationshipType.SIBLING -> {
                // Same gender means the order of birth does not change the word.
                if (sm == tm) return if (sm) "兄弟" else "姐妹"
                // OLDER makes the source the elder, and YOUNGER makes the target the elder.
                val elderIsMale = when (rel.relativeAgeOrder) {
                    RelativeAgeOrder.OLDER -> sm
                    // Without a recorded order the label tries the self-based titles and, failing
                    // those, treats the source as the elder; for example a male source and a
                    // female target give 兄妹.
                    RelativeAgeOrder.YOUNGER -> tm
                    else -> selfAdjacentOlderMale(rel, self, so, to) ?: sm
                }
                if (elderIsMale) "兄妹" else "姐弟"
            }
        }
    }

    /** 有自己参与时，按对方的标准称谓推出两人中年长者是否为男性；无自己参与或称谓无法判断时为 null。 */
    private fun selfAdjacentOlderMale(
        rel: Relationship,
        self: Person,
        so: PersonOverview,
        to: PersonOverview,
    ): Boolean? {
        // Only decides when self is one end of the edge.
        val other = when (self.id) {
            rel.sourcePersonId -> to
            rel.targetPersonId -> so
            else -> return null
        }
        val otherIsMale = other.person.gender == Gender.MALE
        // This is reached only for mixed-gender pairs. An elder-sibling title makes the other
        // person the elder, so their own gender answers. A younger-sibling title makes self the
        // elder, whose gender is the opposite, so the negation is returned.
        return when (other.result.standardTitle) {
            "哥哥", "姐姐" -> otherIsMale   // 对方排行在我之前 → 对方比我大
            "弟弟", "妹妹" -> !otherIsMale  // 对方排行在我之后 → 对方比我小
            else -> null
        }
    }

}
