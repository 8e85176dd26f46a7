/*
 * Computes horizontal and vertical positions for the family blocks of a genealogy graph, one band
 * per generation. place() first derives orderings: a placement comparator, sibling groups found by
 * union-find within a generation, and precedence pairs between sibling blocks. It then lays out
 * the anchor block, the ancestor bands, the anchor's generation split into side lanes and
 * seniority rows, and the descendant generations in rows of up to four columns. All of these
 * writes go into one shared x map, and the whole sequence runs twice so that the second pass can
 * align blocks with relatives placed in the first. Finally it stacks each band's rows vertically
 * and gives every member the top of its block's row as y.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import java.text.Collator
import java.util.Locale
import kotlin.math.abs

object GraphFamilyPlacement {

    /**
     * Maximum number of blocks per row; the centre row holds a window of up to this many blocks
     * around the anchor or best-ranked block, and the remaining blocks are chunked into further
     * rows.
     */
    private const val COLUMNS = 4

    /**
     * x holds each person's left edge, y the top of that person's row, blocks the placed families
     * and bands the vertical geometry per generation.
     */
    data class Result(
        val x: Map<String, Float>,
        val y: Map<String, Float>,
        val blocks: List<FamilyBlock>,
        val bands: List<GraphBand>,
    )

    fun place(
        overview: FamilyOverview,
        generations: Map<String, Int>,
        visible: Set<String>,
        blocks: List<GraphStructure.Block>,
        assignment: Map<String, GraphStructure.Assignment>,
        anchors: GraphStructure.Anchors,
        widths: Map<String, Float>,
        heights: Map<String, Float>,
    ): Result {
        val graph = overview.graph
        val collator = Collator.getInstance(Locale.CHINA)
        val blockByPerson = blocks.flatMap { block -> block.memberIds.map { it to block } }.toMap()
        /**
         * Breadth-first walk from the anchors up through parents; add returns false for an id
         * already seen, so a cycle in parent links stops the walk.
         */
        val ancestors = buildSet {
            val q = ArrayDeque(anchors.ids)
            while (q.isNotEmpty()) {
                val id = q.removeFirst()
                if (add(id)) GraphStructure.parentsOf(graph, id).forEach(q::addLast)
            }
        }
        /**
         * People without an assignment get Int.MAX_VALUE and sort after every assigned distance.
         */
        fun distance(id: String) = assignment[id]?.dist ?: Int.MAX_VALUE
        fun priority(id: String) = if (id in anchors.ids) 0 else if (id in ancestors) 1 else 2
        /**
         * Encodes the date as yyyymmdd, so 7 March 1990 becomes 19900307; a person without a solar
         * birthday sorts last.
         */
        fun birthday(id: String): Int {
            val d = overview.byId[id]?.solarBirthday
            return d?.year?.times(10000)?.plus(d.month * 100 + d.day) ?: Int.MAX_VALUE
        }
        /**
         * Orders people by anchor (0), ancestor (1), other (2), then tree distance, birthday, name
         * under Chinese collation, and finally raw id so that no two distinct ids compare equal.
         */
        val placement = Comparator<String> { a, b ->
            compareValues(priority(a), priority(b)).takeIf { it != 0 }
                ?: compareValues(distance(a), distance(b))
                    .takeIf { it != 0 }
                    ?: compareValues(birthday(a), birthday(b))
                        .takeIf { it != 0 }
                    ?: collator.compare(
                        overview.byId[a]?.person?.name ?: a,
                        overview.byId[b]?.person?.name ?: b,
                    ).takeIf { it != 0 }
                    ?: a.compareTo(b)
        }
        /**
         * The block's representative member: the one that sorts first under placement.
         */
        fun link(b: GraphStructure.Block) = b.memberIds.minWith(placement)
        fun rankOf(id: String) = overview.byId[id]?.person?.siblingRank
        /**
         * Member widths (72 when unknown) plus 8 per gap between members; two members of 72 and 80
         * give 72 + 80 + 8 = 160.
         */
        fun widthOf(b: GraphStructure.Block) =
            b.memberIds.sumOf { (widths[it] ?: 72f).toDouble() }.toFloat() + (b.memberIds.size - 1) * 8f
        fun heightOf(b: GraphStructure.Block) = b.memberIds.maxOf { heights[it] ?: 96f }
        /**
         * A block holding an anchor is centred; otherwise it takes the side of its member nearest
         * the anchors, ties going to the lower side ordinal, with an unassigned member counted as
         * ordinal 1.
         */
        fun side(b: GraphStructure.Block): GraphSide {
            if (b.memberIds.any { it in anchors.ids }) return GraphSide.CENTER
            val s = b.memberIds.minWith(
                compareBy<String> { distance(it) }.thenBy { assignment[it]?.side?.ordinal ?: 1 },
            )
            return assignment[s]?.side ?: GraphSide.CENTER
        }
        val sideByBlock = blocks.associate { it.id to side(it) }
        val anchor = blocks.firstOrNull { anchors.selfId in it.memberIds }

        /**
         * Union-find over person ids; root follows links without compressing them, and unite
         * ignores ids outside the map or pairs in different generations.
         */
        val component = generations.keys.associateWith { it }.toMutableMap()
        fun root(id: String): String {
            var r = id
            while (component[r] != null && component[r] != r) r = component[r]!!
            return r
        }
        fun unite(a: String, b: String) {
            if (component[a] == null || component[b] == null || generations[a] != generations[b]) return
            val ra = root(a)
            val rb = root(b)
            if (ra != rb) component[rb] = ra
        }
        val childrenByPerson = graph.persons.associate { it.id to GraphStructure.childrenOf(graph, it.id) }
        /**
         * Children of the same parent are joined, as are both ends of every SIBLING relationship
         * below.
         */
        for (children in childrenByPerson.values) for (child in children.drop(1)) unite(children.first(), child)
        graph.relationships.filter { it.type == RelationshipType.SIBLING }
            .forEach { unite(it.sourcePersonId, it.targetPersonId) }
        val siblingGroups = generations.keys.groupBy { root(it) }.values.filter { it.size > 1 }
        val precedes = mutableSetOf<Pair<String, String>>()
        /**
         * For each sibling group, the placement-first member is the pivot; every other block of
         * the group on the pivot block's side gets an ordering pair with the pivot block, placed
         * before it when the pivot is male and after it otherwise.
         */
        for (group in siblingGroups) {
            val members = group.filter { it in blockByPerson }
            val pivot = members.minWithOrNull(placement) ?: continue
            val pivotBlock = blockByPerson.getValue(pivot)
            val others = members.mapNotNull { blockByPerson[it] }.distinctBy { it.id }
                .filter { it.id != pivotBlock.id }
            val male = overview.byId[pivot]?.person?.gender == Gender.MALE
            others.filter { sideByBlock[it.id] == sideByBlock[pivotBlock.id] }.forEach {
                precedes += if (male) it.id to pivotBlock.id else pivotBlock.id to it.id
            }
        }

        /**
         * The first member pair from the same sibling group with distinct, non-null sibling ranks
         * decides, lower rank first; otherwise the blocks' representatives are compared by
         * placement.
         */
        fun kinOrder(a: GraphStructure.Block, b: GraphStructure.Block): Int {
            for (ma in a.memberIds) for (mb in b.memberIds) {
                if (ma == mb || root(ma) != root(mb)) continue
                val ra = rankOf(ma)
                val rb = rankOf(mb)
                if (ra != null && rb != null && ra != rb) return ra - rb
            }
            return placement.compare(link(a), link(b))
        }

        /**
         * Returns -1 when the block's representative is older than the reference person, 1 when
         * younger, and 0 for the anchor block or when no order is known.
         */
        fun seniority(b: GraphStructure.Block): Int {
            if (b.id == anchor?.id) return 0
            val person = link(b)
            // With a partner present, left-side blocks are measured against the first male anchor
            // and other blocks against the first anchor who is not male, falling back to selfId.
            val ref = if (anchors.partnerId != null) {
                anchors.ids.firstOrNull {
                    (overview.byId[it]?.person?.gender == Gender.MALE) == (sideByBlock[b.id] == GraphSide.LEFT)
                } ?: anchors.selfId
            } else {
                anchors.selfId
            }
            val direct = graph.relationships.firstOrNull {
                (it.type == RelationshipType.SIBLING || it.type == RelationshipType.COUSIN) &&
                    setOf(it.sourcePersonId, it.targetPersonId) == setOf(person, ref)
            }
            // A stated order recorded from the reference person's side is inverted, so it always
            // reads as this person relative to the reference.
            val stated = direct?.relativeAgeOrder?.let { if (direct.sourcePersonId == person) it else it.inverse() }
            val calendar = PartialDate.compareSeniority(
                overview.byId[person]?.solarBirthday,
                overview.byId[ref]?.solarBirthday,
            )
            val ranked = rankOf(person)
            val refRank = rankOf(ref)
            val byRank = when {
                ranked == null || refRank == null -> null
                ranked < refRank -> RelativeAgeOrder.OLDER
                ranked > refRank -> RelativeAgeOrder.YOUNGER
                else -> null
            }
            // For cousins the stated order beats birthdays and sibling rank is not used; otherwise
            // birthdays win, then the stated order, then rank.
            val order = if (direct?.type == RelationshipType.COUSIN) {
                stated ?: calendar
            } else {
                calendar ?: stated ?: byRank
            }
            return when (order) {
                RelativeAgeOrder.OLDER -> -1
                RelativeAgeOrder.YOUNGER -> 1
                else -> 0
            }
        }

        val x = linkedMapOf<String, Float>()
        /**
         * Null until the person has been given an x in this or an earlier pass.
         */
        fun centerOf(id: String) = x[id]?.let { it + (widths[id] ?: 72f) / 2f }
        fun middle(xs: List<Float>) = (xs.min() + xs.max()) / 2f
        /**
         * Target centre for a block: zero for the anchor; for ancestors, the middle of their
         * placed children one generation down; for others, the middle of the placed parents of the
         * first member, in placement order, who has any.
         */
        fun desired(b: GraphStructure.Block): Float {
            if (b.id == anchor?.id) return 0f
            if (b.generation < 0) {
                val under = b.memberIds.flatMap { childrenByPerson[it].orEmpty() }.distinct()
                    .filter { generations[it] == b.generation + 1 }.mapNotNull(::centerOf)
                if (under.isNotEmpty()) return middle(under)
            } else {
                for (id in b.memberIds.sortedWith(placement)) {
                    val parents = GraphStructure.parentsOf(graph, id)
                        .filter { generations[it] == b.generation - 1 }
                        .mapNotNull(::centerOf)
                    if (parents.isNotEmpty()) return middle(parents)
                }
            }
            // Otherwise follow the tree parents up to the first one already placed.
            var route = assignment[link(b)]?.treeParent
            val path = mutableSetOf<String>()
            // The visited set stops the climb if treeParent links loop back on themselves.
            while (route != null && path.add(route)) {
                centerOf(route)?.let { return it }
                route = assignment[route]?.treeParent
            }
            return 0f
        }
        /**
         * Used only for ordering; unlike desired, it also aligns the anchor block with its parents
         * when they are placed.
         */
        fun origin(b: GraphStructure.Block): Float {
            if (b.generation >= 0) {
                for (id in b.memberIds.sortedWith(placement)) {
                    val parents = GraphStructure.parentsOf(graph, id)
                        .filter { generations[it] == b.generation - 1 }
                        .mapNotNull(::centerOf)
                    if (parents.isNotEmpty()) return middle(parents)
                }
            }
            return desired(b)
        }

        /**
         * Repeatedly takes the smallest block among those with no older partner from precedes
         * still waiting; if every remaining block is waiting, as in a cycle of pairs, all become
         * eligible. In generation 0 the side ordinal sorts first, then origin, then kinOrder.
         */
        fun ordered(items: List<GraphStructure.Block>): List<GraphStructure.Block> {
            val remaining = items.associateBy { it.id }.toMutableMap()
            val out = mutableListOf<GraphStructure.Block>()
            val comparable = compareBy<GraphStructure.Block> { if (it.generation == 0) sideByBlock.getValue(it.id).ordinal else 0 }
                .thenComparator { a, b -> compareValues(origin(a), origin(b)) }
            val ordering = Comparator<GraphStructure.Block> { a, b ->
                comparable.compare(a, b).takeIf { it != 0 } ?: kinOrder(a, b)
            }
            while (remaining.isNotEmpty()) {
                val ready = remaining.values.filterNot { item ->
                    precedes.any { (older, younger) -> younger == item.id && remaining.containsKey(older) }
                }.ifEmpty { remaining.values.toList() }
                val next = ready.minWith(ordering)
                out += next
                remaining.remove(next.id)
            }
            return out
        }
        fun rowsOf(list: List<GraphStructure.Block>): List<List<GraphStructure.Block>> {
            if (list.isEmpty()) return emptyList()
            // With 7 blocks and the best at index 5, start is 3 clamped to 0..3, so the centre row
            // is indexes 3 to 6 and indexes 0 to 2 follow as a second row.
            val self = list.minWith(compareBy(placement) { link(it) })
            val start = (list.indexOf(self) - 2).coerceIn(0, maxOf(0, list.size - COLUMNS))
            val centre = list.drop(start).take(COLUMNS)
            val tail = list.take(start) + list.drop(centre.size + start)
            return listOf(centre) + tail.chunked(COLUMNS)
        }

        // Places columns left to right with fixed gaps, each as close to its target
        // centre as the column order allows.
        val columnGap = 20f
        val pairGap = 8f
        /**
         * Left edges that keep columns in order with columnGap between them, as close as possible
         * to the targets. Each column's wanted offset from its tightly packed position is pooled
         * with its neighbours while the offsets would decrease, and each pool moves by its mean.
         * Widths 100 and 100 with both targets 0 give offsets -50 and -170, pooled to -110, so
         * lefts are -110 and 10 and the centres are -60 and 60.
         */
        fun pack(columnWidths: List<Float>, targets: List<Float>): List<Float> {
            val lead = mutableListOf<Float>()
            columnWidths.fold(0f) { at, w -> lead += at; at + (columnGap + w) }
            data class Pool(val first: Int, val last: Int, val sum: Float, val count: Int) {
                val mean get() = sum / count
            }
            val pools = mutableListOf<Pool>()
            for (i in columnWidths.indices) {
                pools += Pool(i, i, targets[i] - columnWidths[i] / 2f - lead[i], 1)
                // Merge adjacent pools while their means are out of order.
                while (pools.size > 1 && pools[pools.lastIndex - 1].mean > pools.last().mean) {
                    val b = pools.removeAt(pools.lastIndex)
                    val a = pools.removeAt(pools.lastIndex)
                    pools += Pool(a.first, b.last, a.sum + b.sum, a.count + b.count)
                }
            }
            val out = FloatArray(columnWidths.size)
            for (p in pools) for (i in p.first..p.last) out[i] = lead[i] + p.mean
            return out.toList()
        }

        /**
         * Shared across both passes; each layout call overwrites the entries for its generation.
         */
        val rowLabels = mutableMapOf<Int, List<String>>()
        val placed = mutableMapOf<String, FamilyBlock>()
        val rowHeights = mutableMapOf<Int, List<Float>>()
        /**
         * Uses the same row windowing as rowsOf, but with the anchor block preferred as the centre
         * of the window.
         */
        fun layoutDescendants(gen: Int) {
            val items = ordered(blocks.filter { it.generation == gen })
            if (items.isEmpty()) return
            val self = items.firstOrNull { it.id == anchor?.id }
                ?: items.minWith(compareBy(placement) { link(it) })
            val selfIndex = items.indexOf(self)
            val start = (selfIndex - 2).coerceIn(0, maxOf(0, items.size - COLUMNS))
            val centre = items.drop(start).take(COLUMNS)
            val tail = items.take(start) + items.drop(centre.size + start)
            val rows = listOf(centre) + tail.chunked(COLUMNS)

            val count = rows.maxOf { it.size }
            // A column is as wide as its widest block over all rows, and its target is the average
            // desired centre of the blocks in it.
            val colWidth = (0 until count).map { c -> rows.maxOf { row -> row.getOrNull(c)?.let(::widthOf) ?: 0f } }
            val target = (0 until count).map { c ->
                rows.mapNotNull { row -> row.getOrNull(c) }
                    .map(::desired).average().toFloat()
            }
            val lefts = pack(colWidth, target)
            // Shift so the anchor block's column is centred on zero.
            val selfCol = centre.indexOfFirst { it.id == anchor?.id }
            // Without an anchor block in this generation, pack's positions are kept unshifted.
            val shift = if (selfCol >= 0) -(lefts[selfCol] + colWidth[selfCol] / 2f) else 0f
            for ((r, row) in rows.withIndex()) {
                for ((c, b) in row.withIndex()) {
                    // Centre this family in its column.
                    val left = lefts[c] + shift + (colWidth[c] - widthOf(b)) / 2f
                    var ax = left
                    // Members are laid side by side with pairGap, which matches the 8 per gap
                    // counted by widthOf.
                    for (id in b.memberIds) {
                        x[id] = ax
                        ax += (widths[id] ?: 72f) + pairGap
                    }
                    placed[b.id] = FamilyBlock(
                        b.id, b.memberIds, gen, sideByBlock.getValue(b.id), r, c,
                        // Corridor beside the column: left of it on the left side, right of it otherwise.
                        if (sideByBlock.getValue(b.id) == GraphSide.LEFT) {
                            lefts[c] + shift - 10f
                        } else {
                            lefts[c] + shift + colWidth[c] + 10f
                        },
                        b.id == anchor?.id,
                    )
                }
            }
            // Each row is as tall as its tallest block.
            rowHeights[gen] = rows.map { row -> row.maxOf(::heightOf) }
        }

        /**
         * With centerOnly, only the anchor block is placed and row heights are left alone, so
         * ancestor bands have a placed child to centre on before the full generation-0 layout
         * runs.
         */
        fun layoutBand(gen: Int, centerOnly: Boolean = false) {
            val items = blocks.filter { it.generation == gen && (!centerOnly || it.id == anchor?.id) }
            val rowGroups = mutableMapOf<GraphSide, List<List<GraphStructure.Block>>>()
            // Rows are built per side and per seniority class from the anchor: older, same
            // (including the anchor's block), younger.
            if (gen == 0 && !centerOnly) {
                // Each side lane is split into seniority rows relative to the anchor:
                // older, the anchor's own family, younger.
                val byRow = GraphSide.entries.associateWith { sideBand ->
                    (-1..1).associateWith { r ->
                        rowsOf(ordered(items.filter {
                            sideByBlock[it.id] == sideBand && seniority(it) == r
                        }))
                    }
                }
                // Each class gets as many rows as its largest side needs, at least one for the
                // anchor's class, and shorter sides are padded with empty rows so row indexes line
                // up across lanes.
                val depth = (-1..1).associateWith { r ->
                    maxOf(if (r == 0) 1 else 0, byRow.values.maxOf { it[r]!!.size })
                }
                for (sideBand in GraphSide.entries) {
                    if (items.none { sideByBlock[it.id] == sideBand }) continue
                    rowGroups[sideBand] = (-1..1).flatMap { r ->
                        (0 until depth[r]!!).map { seat -> byRow[sideBand]!![r]!!.getOrElse(seat) { emptyList() } }
                    }
                }
                val labels = buildList {
                    for (r in -1..1) for (seat in 0 until depth[r]!!) {
                        add(when (r) {
                            -1 -> "同辈 · 哥哥姐姐"
                            1 -> "同辈 · 弟弟妹妹"
                            else -> "同辈 · 我与家人"
                        })
                    }
                }
                // A single row gets no labels.
                rowLabels[gen] = if (labels.size > 1) labels else emptyList()
            } else {
                for (sideBand in GraphSide.entries) {
                    if (centerOnly && sideBand != GraphSide.CENTER) continue
                    val sideItems = items.filter { sideByBlock[it.id] == sideBand }
                    val sideRows = rowsOf(ordered(sideItems))
                    if (sideRows.isNotEmpty()) rowGroups[sideBand] = sideRows
                }
            }
            // Farthest extent of the centre lane from zero; side lanes start 20 beyond it, or 10
            // from zero when it is empty.
            var used = 0f
            // The centre lane must come first so that used is known before the side lanes are
            // placed.
            for (sideBand in listOf(GraphSide.CENTER, GraphSide.LEFT, GraphSide.RIGHT)) {
                val rows = rowGroups[sideBand] ?: continue
                val count = rows.maxOf { it.size }
                val colWidth = (0 until count).map { c -> rows.maxOf { row -> row.getOrNull(c)?.let(::widthOf) ?: 0f } }
                val target = (0 until count).map { c ->
                    rows.mapNotNull { row -> row.getOrNull(c) }
                        .map(::desired).average().toFloat()
                }
                val lefts = pack(colWidth, target)
                val base = if (used > 0f) used + 20f else 10f
                // The centre lane is centred on the anchor's column; side lanes start outside it.
                val selfRow = rows.firstOrNull { row -> row.any { it.id == anchor?.id } }
                val selfCol = selfRow?.indexOfFirst { it.id == anchor?.id } ?: -1
                val shift = when (sideBand) {
                    GraphSide.CENTER -> if (selfCol >= 0) -(lefts[selfCol] + colWidth[selfCol] / 2f) else 0f
                    // The left lane's last column ends at -base or farther left, and the right
                    // lane's first column starts at base or farther right; the shift only ever
                    // moves a lane outward.
                    GraphSide.LEFT -> minOf(0f, -base - lefts.last() - colWidth.last())
                    GraphSide.RIGHT -> maxOf(0f, base - lefts.first())
                }
                for ((r, row) in rows.withIndex()) {
                    for ((c, b) in row.withIndex()) {
                        // Align the family in its column: centred, or toward the centre lane on the sides.
                        val left = lefts[c] + shift + when (sideBand) {
                            GraphSide.CENTER -> (colWidth[c] - widthOf(b)) / 2f
                            // Side blocks sit flush toward the centre: right-aligned in left-lane
                            // columns, left-aligned in right-lane columns.
                            GraphSide.LEFT -> colWidth[c] - widthOf(b)
                            GraphSide.RIGHT -> 0f
                        }
                        var ax = left
                        for (id in b.memberIds) {
                            x[id] = ax
                            ax += (widths[id] ?: 72f) + pairGap
                        }
                        placed[b.id] = FamilyBlock(
                            b.id, b.memberIds, gen, sideBand, r, c,
                            // Corridor beside the column: left of it on the left side, right of it otherwise.
                            if (sideBand == GraphSide.LEFT) {
                                lefts[c] + shift - 10f
                            } else {
                                lefts[c] + shift + colWidth[c] + 10f
                            },
                            b.id == anchor?.id,
                        )
                        if (sideBand == GraphSide.CENTER) {
                            used = maxOf(used, maxOf(abs(left), abs(left + widthOf(b))))
                        }
                    }
                }
            }
            if (!centerOnly) {
                // Row heights are taken per seat across all lanes, 96 when a seat holds no block.
                val seniorityRowCount = rowGroups.values.maxOfOrNull { it.size } ?: 1
                rowHeights[gen] = (0 until seniorityRowCount).map { seat ->
                    rowGroups.values.flatMap { it.getOrNull(seat).orEmpty() }
                        .maxOfOrNull(::heightOf) ?: 96f
                }
            }
        }

        val gens = visible.mapNotNull { generations[it] }.distinct().sorted()
        // The second pass lays out again using the positions from the first.
        repeat(2) {
            // The anchor comes first, then ancestors from the nearest generation outward so each
            // finds its children placed, then the full generation 0, then descendants outward so
            // each finds its parents.
            if (0 in gens) layoutBand(0, centerOnly = true)
            for (gen in gens.filter { it < 0 }.sortedDescending()) layoutBand(gen)
            if (0 in gens) layoutBand(0)
            for (gen in gens.filter { it > 0 }) layoutDescendants(gen)
        }

        // absolute band geometry
        val bands = mutableListOf<GraphBand>()
        /**
         * Each row starts 28 below the previous row, and each band adds another 28 after its last
         * row; one band with a single 96-high row starting at 14 puts the next band at 166.
         */
        var top = 14f
        for (gen in gens) {
            val heightsAt = rowHeights[gen] ?: listOf(96f)
            val tops = heightsAt.map { h ->
                val t = top
                top += h + 28f
                t
            }
            bands += GraphBand(gen, tops.first(), heightsAt.size, tops, heightsAt, rowLabels[gen].orEmpty())
            top += 28f
        }
        /**
         * Every member of a placed block gets the top of that block's row in its generation's
         * band.
         */
        val y = placed.values.flatMap { fb ->
            val band = bands.first { it.generation == fb.generation }
            fb.memberIds.map { it to band.rowTops[fb.row] }
        }.toMap()
        return Result(x, y, placed.values.toList(), bands)
    }
}
