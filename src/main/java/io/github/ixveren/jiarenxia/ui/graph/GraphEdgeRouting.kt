/*
 * Routes relationship edges of a laid-out family graph as orthogonal polylines. Node positions
 * come fixed from GraphModel, and route returns paths, labels, the expand chips no line passes
 * through, two bounding boxes and jump-arc crossing points. Parent–child edges between adjacent
 * generations are grouped into units (one parent set plus its children). Each unit gets a
 * horizontal lane in the channel below the parents' band. Other edges become loose edges, routed
 * over node tops, through row gaps, along channel lanes or down free columns. All lane counts are
 * settled before any lane y is computed, and units are drawn before loose edges, so later corridor
 * choices can avoid vertical lines already in the path list.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.model.RelationshipType
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 连线路由：节点位置已定，这里只给每条关系边定出折线形状，
 * 并算出内容与节点的包围盒、保留下来的展开芯片和线交叉点。
 */
object GraphEdgeRouting {

    /**
     * SOLID is used for parent/child and for any type styleOf does not map otherwise. SPOUSE is
     * for spouse edges and DASHED for sibling and cousin edges. Crossing also carries the style of
     * the horizontal path it lies on.
     */
    enum class RouteStyle { SOLID, SPOUSE, DASHED }

    /** 折线绕行时离开节点边缘的竖向距离 */
    private const val JOG = 8f

    /** 同一车道上两条骨线之间的最小水平间距 */
    const val LANE_MARGIN = 18f

    /** 同一单元多条亲子边标签之间的竖向错开 */
    private const val MARGIN = 10f

    data class Pt(val x: Float, val y: Float)

    /**
     * edge is null for the structural pieces of a unit (parent stems, the shared lane bone, child
     * drops), because one bone serves several parent–child edges; loose edges carry their own
     * GraphEdge.
     */
    data class RoutedPath(val edge: GraphEdge?, val style: RouteStyle, val points: List<Pt>)

    data class RoutedLabel(val text: String, val x: Float, val y: Float)

    /**
     * 包围盒，与节点/连线同一坐标系。[Routing.bounds] 还含保留下来的展开芯片，
     * [Routing.nodeBounds] 不含芯片。
     */
    data class Bounds(val left: Float, val top: Float, val right: Float, val bottom: Float) {
        /**
         * After route's empty-content fallback of 0..1 and its 4-unit padding on every side, width
         * and height are at least 9.
         */
        val width get() = right - left
        val height get() = bottom - top
    }

    data class Routing(
        val paths: List<RoutedPath>,
        val labels: List<RoutedLabel>,
        val chips: List<PlacedChip>,
        val bounds: Bounds,
        val nodeBounds: Bounds,
        /** 水平段与其他路径竖直段的交点，用于绘制跳线弧 */
        val crossings: List<Crossing> = emptyList(),
    )

    /**
     * radius is at most 4. It shrinks to half the distance from the crossing to the nearest end of
     * either segment, so the arc stays within both segments.
     */
    data class Crossing(val x: Float, val y: Float, val radius: Float, val style: RouteStyle)

    /**
     * Everything runs on local state captured by nested helpers, so step order matters: paths and
     * the bound accumulators fill up as steps run, unitCorridor reads the paths drawn so far, and
     * chip filtering and crossing detection read the finished list.
     */
    fun route(model: GraphModel): Routing {
        val byId = model.nodes.associateBy { it.personId }
        val bandByGen = model.bands.associateBy { it.generation }
        /**
         * bandIdx gives a generation's position in model.bands. Channel i lies between band i and
         * band i+1, so these positions double as channel indexes.
         */
        val bandIdx = model.bands.withIndex().associate { it.value.generation to it.index }
        val paths = ArrayList<RoutedPath>()
        val labels = ArrayList<RoutedLabel>()

        // 全部内容的包围盒
        var minX = Float.MAX_VALUE
        /**
         * Starting at the extremes lets the first grow replace them; if nothing grows, min stays
         * above max and the fallback near the end applies.
         */
        var minY = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        // 不含展开芯片的包围盒
        var nMinX = Float.MAX_VALUE
        var nMinY = Float.MAX_VALUE
        var nMaxX = -Float.MAX_VALUE
        var nMaxY = -Float.MAX_VALUE

        fun grow(x: Float, y: Float) {
            minX = min(minX, x)
            maxX = max(maxX, x)
            minY = min(minY, y)
            maxY = max(maxY, y)
        }

        /**
         * Nodes, group labels, lane marks and every routed point go through growNode and so count
         * in both boxes; expand chips use plain grow and only widen the full box.
         */
        fun growNode(x: Float, y: Float) {
            grow(x, y)
            nMinX = min(nMinX, x)
            nMaxX = max(nMaxX, x)
            nMinY = min(nMinY, y)
            nMaxY = max(nMaxY, y)
        }

        model.nodes.forEach { n ->
            growNode(n.x, n.y)
            growNode(n.right, n.bottom)
        }
        /**
         * Group labels are padded 2 sideways and 1 vertically; lane marks below are padded only
         * sideways.
         */
        model.groupLabels.forEach { label ->
            growNode(label.x - 2f, label.y - 1f)
            growNode(label.x + label.w + 2f, label.y + label.h + 1f)
        }
        model.laneMarks.forEach { mark ->
            growNode(mark.x - 2f, mark.y)
            growNode(mark.x + mark.w + 2f, mark.y + mark.h)
        }

        // 相邻两代之间的横向通道：上沿与高度
        val chH = FloatArray(model.bands.size - 1) { i ->
            model.bands[i + 1].top - model.bands[i].bottom
        }
        /**
         * With n bands there are n-1 channels, and each lane y computed later falls strictly
         * inside one of them.
         */
        val chTop = FloatArray(model.bands.size - 1) { model.bands[it].bottom }

        /**
         * PARENT edges point parent→child and CHILD edges point child→parent; both normalize to
         * (parent, child), and any other type gives null and is routed as a loose edge.
         */
        fun parentChild(e: GraphEdge): Pair<String, String>? = when (e.type) {
            RelationshipType.PARENT -> e.fromId to e.toId
            RelationshipType.CHILD -> e.toId to e.fromId
            else -> null
        }
        fun styleOf(e: GraphEdge) = when (e.type) {
            RelationshipType.SPOUSE -> RouteStyle.SPOUSE
            RelationshipType.SIBLING, RelationshipType.COUSIN -> RouteStyle.DASHED
            else -> RouteStyle.SOLID
        }

        fun topC(n: GraphNode) = Pt(n.cx, n.y)
        fun botC(n: GraphNode) = Pt(n.cx, n.bottom)
        fun corridorX(id: String): Float? = model.blockOf(id)?.corridorX
        /**
         * channelBelow is null for the last band and for generations without a band; channelAbove
         * is null for the first band. With three bands, a generation in band 1 has channel 1 below
         * and channel 0 above.
         */
        fun channelBelow(gen: Int): Int? =
            bandIdx[gen]?.takeIf { it < chTop.size }
        fun channelAbove(gen: Int): Int? = bandIdx[gen]?.takeIf { it in 1..chTop.size }?.minus(1)

        /**
         * Points grow both boxes even when fewer than two points leave no path to draw.
         */
        fun add(style: RouteStyle, edge: GraphEdge?, pts: List<Pt>) {
            if (pts.size >= 2) paths += RoutedPath(edge, style, pts)
            pts.forEach { growNode(it.x, it.y) }
        }

        /**
         * Nodes outside any block count as row 0.
         */
        fun rowOf(id: String): Int = model.blockOf(id)?.row ?: 0

        fun bandGapY(gen: Int, lowerRow: Int, seq: Int, total: Int): Float {
            val band = bandByGen[gen] ?: return 0f
            val top = band.rowTops.getOrElse(lowerRow) { band.top }
            val gap = band.rowBottom(lowerRow - 1)
            return (top - gap) * (seq + 1) / (total + 1) + gap
        }

        // 竖线 x 在 y0..y1 之间是否不穿过任何节点
        fun vertFree(x: Float, y0: Float, y1: Float): Boolean {
            // The 1-unit inset on each node side means a line that only grazes a node's border
            // counts as free; horizFree below uses the same inset.
            val lo = min(y0, y1); val hi = max(y0, y1)
            return model.nodes.none { n ->
                x > n.x + 1f && x < n.right - 1f && n.y + 1f < hi && n.bottom - 1f > lo
            }
        }

        // 横线 y 在 x0..x1 之间是否不穿过任何节点
        fun horizFree(y: Float, x0: Float, x1: Float): Boolean {
            val lo = min(x0, x1); val hi = max(x0, x1)
            return model.nodes.none { n ->
                y > n.y + 1f && y < n.bottom - 1f && n.x + 1f < hi && n.right - 1f > lo
            }
        }

        // 节点所在行下沿再往下一个折角的高度
        fun rowGapY(n: GraphNode): Float {
            // Without a band the jog sits just under the node itself. Otherwise it sits under the
            // bottom of the node's whole row, so it also clears the row's other nodes.
            val b = bandByGen[n.generation] ?: return n.bottom + JOG
            val r = model.blockOf(n.personId)?.row ?: 0
            return b.rowBottom(r) + JOG
        }

        /**
         * Only horizontal or vertical segments are tested, with the rectangle's edges inclusive; a
         * slanted segment always reports no hit.
         */
        fun segHitsRect(p0: Pt, p1: Pt, r: FloatRect): Boolean {
            if (p0.x == p1.x) {
                if (p0.x < r.left || p0.x > r.right) return false
                val lo = min(p0.y, p1.y); val hi = max(p0.y, p1.y)
                return lo <= r.bottom && hi >= r.top
            }
            if (p0.y == p1.y) {
                if (p0.y < r.top || p0.y > r.bottom) return false
                val lo = min(p0.x, p1.x); val hi = max(p0.x, p1.x)
                return lo <= r.right && hi >= r.left
            }
            return false
        }

        // ── 第一步：相邻两代的亲子边按孩子归组，其余边留作散边 ──
        val byChild = mutableMapOf<String, MutableList<GraphEdge>>()
        val loose = mutableListOf<GraphEdge>()
        /**
         * Edges in parentGenerationConflicts are skipped outright: they join no unit, are not
         * loose, and get no path.
         */
        val conflictEdges = model.parentGenerationConflicts.toSet()
        model.edges.forEach { e ->
            if (e in conflictEdges) return@forEach
            val pc = parentChild(e)
            if (pc == null) {
                loose += e
                return@forEach
            }
            val np = byId[pc.first]; val nc = byId[pc.second]
            // Only a parent exactly one generation above the child joins a unit. Missing ends or
            // wider gaps go loose, and loose edges with a missing end are dropped later.
            if (np == null || nc == null || nc.generation != np.generation + 1) loose += e
            else byChild.getOrPut(pc.second) { mutableListOf() }.add(e)
        }

        // 同一组父母、同一父代的孩子合成一个单元
        data class Unit(
            val parentIds: List<String>, val parentGen: Int,
            val childIds: List<String>, val edges: List<GraphEdge>,
        )
        /**
         * The key is the sorted distinct parent ids plus the parent generation, so children of the
         * same parents merge whatever the edge direction. Unit is rebuilt on each merge, with its
         * children kept sorted left to right by cx.
         */
        val units = mutableMapOf<Pair<List<String>, Int>, Unit>()
        byChild.forEach { (child, es) ->
            val parentIds = es.map { if (it.type == RelationshipType.PARENT) it.fromId else it.toId }
                .distinct().sorted()
            /**
             * getValue cannot fail here, because byChild only receives children already found in
             * byId.
             */
            val gen = byId.getValue(child).generation - 1
            val key = parentIds to gen
            val u = units[key] ?: Unit(parentIds, gen, mutableListOf(), mutableListOf())
            units[key] = Unit(
                u.parentIds, u.parentGen,
                (u.childIds + child).sortedBy { byId[it]?.cx ?: 0f },
                u.edges + es,
            )
        }

        // 单元从父母下方落下的主干 x
        fun unitStemX(u: Unit): Float {
            // ps is never empty, since grouped edges required both ends in byId. Same-block
            // parents stem from the middle of the gap between them (left right edge 100, right x
            // 140 gives 120); otherwise the stem is midway between the outermost centres.
            val ps = u.parentIds.mapNotNull { byId[it] }
            if (ps.size == 2) {
                val (l, r) = ps.sortedBy { it.x }
                if (model.blockOf(l.personId)?.id == model.blockOf(r.personId)?.id) {
                    return (l.right + r.x) / 2f
                }
            }
            val xs = ps.map { it.cx }
            return (xs.min() + xs.max()) / 2f
        }

        /**
         * spanStart..spanEnd is the horizontal extent of the unit's bone, covering the stem and
         * every child drop x; lane is assigned in step two.
         */
        class PlacedUnit(
            val unit: Unit,
            val channel: Int,
            val spanStart: Float,
            val spanEnd: Float,
            var lane: Int = 0,
        )

        /**
         * Units whose parents are in the last band have no channel below and are neither placed
         * nor drawn.
         */
        val placed = units.values.mapNotNull { u ->
            val ch = channelBelow(u.parentGen) ?: return@mapNotNull null
            val stemX = unitStemX(u)
            val drops = u.childIds.mapNotNull { byId[it] }.map { child ->
                val row = model.blockOf(child.personId)?.row ?: 0
                // A blocked child in a non-first row is reached at its corridor x (or its cx if it
                // has none), so the span includes that x instead of the child's centre.
                if (row != 0 && dropBlocked(child, model, ch, chTop)) corridorX(child.personId) ?: child.cx else child.cx
            }
            if (drops.isEmpty()) return@mapNotNull null
            PlacedUnit(u, ch, min(stemX, drops.min()), max(stemX, drops.max()))
        }

        // ── 第二步：每个通道内给单元分配水平车道 ──
        val unitLaneCount = IntArray(chTop.size)
        placed.groupBy { it.channel }.forEach { (ch, us) ->
            // after[o]：必须排在 o 之后（更深车道）的单元
            val after = us.associateWith { LinkedHashSet<PlacedUnit>() }
            for (u in us) {
                fun inside(x: Float) = x > u.spanStart + 0.01f && x < u.spanEnd - 0.01f
                for (o in us) {
                    if (u === o) continue
                    if (inside(unitStemX(o.unit))) after.getValue(o).add(u)
                    if (o.unit.childIds.mapNotNull { byId[it] }.any { inside(it.cx) }) after.getValue(u).add(o)
                }
            }
            val remaining = us.toMutableSet()
            val lanes = ArrayList<MutableList<PlacedUnit>>()
            val done = LinkedHashSet<PlacedUnit>()
            while (remaining.isNotEmpty()) {
                // A unit is ready when no remaining unit must come before it. If a cycle leaves
                // none ready, all remaining units are candidates, so each pass still removes one
                // unit and the loop ends.
                val ready = remaining.filter { u ->
                    remaining.none { other -> after.getValue(other).contains(u) }
                }
                val u = ready.ifEmpty { remaining.toList() }
                    .minWith(compareBy<PlacedUnit>({ it.spanStart }, { it.spanEnd }))
                // The lane starts just below the deepest placed predecessor and moves down while
                // any unit in it comes within LANE_MARGIN. Spans 0..100 and 110..200 clash (100+18
                // ≥ 110) and take separate lanes; 0..100 and 120..200 can share one.
                var lane = done.filter { after.getValue(it).contains(u) }.maxOfOrNull { it.lane + 1 } ?: 0
                while (lane < lanes.size && lanes[lane].any { o ->
                        o.spanEnd + LANE_MARGIN >= u.spanStart && u.spanEnd + LANE_MARGIN >= o.spanStart
                    }) lane++
                while (lanes.size <= lane) lanes.add(mutableListOf())
                u.lane = lane
                lanes[lane].add(u)
                remaining.remove(u)
                done.add(u)
            }
            // Lanes 0..count-1 of each channel go to units; loose edges in that channel take the
            // lanes after them.
            unitLaneCount[ch] = lanes.size
        }

        // ── 第三步：散边 ──
        data class Loose(val e: GraphEdge, val a: GraphNode, val b: GraphNode)

        val looses = loose.mapNotNull { e ->
            val a = byId[e.fromId] ?: return@mapNotNull null
            val b = byId[e.toId] ?: return@mapNotNull null
            /**
             * A spouse pair in the same block is drawn right away as a short line between the
             * facing edges at the higher centre y; it is not kept as a loose edge.
             */
            if (e.type == RelationshipType.SPOUSE && model.blockOf(e.fromId)?.id == model.blockOf(e.toId)?.id) {
                val (l, r) = if (a.x <= b.x) a to b else b to a
                val y = min(l.cy, r.cy)
                add(RouteStyle.SPOUSE, e, listOf(Pt(l.right, y), Pt(r.x, y)))
                e.label?.let { labels += RoutedLabel(it, (l.right + r.x) / 2, y - 2f) }
                return@mapNotNull null
            }
            /**
             * a becomes the upper node (smaller y), or the left node when both share a y; the
             * classification and emitLoose below rely on this order.
             */
            val (lo, hi) = if (a.y != b.y) {
                if (a.y < b.y) a to b else b to a
            } else if (a.x <= b.x) a to b else b to a
            Loose(e, lo, hi)
        }

        val gapEdges = LinkedHashMap<Pair<Int, Int>, MutableList<Loose>>()
        val adjacentEdges = LinkedHashMap<Int, MutableList<Loose>>()
        class Span(val loose: Loose, val upperCh: Int, val lowerCh: Int)
        val multiGenSpans = ArrayList<Span>()
        val spanUpper = HashMap<Int, Int>()
        val spanLower = HashMap<Int, Int>()

        /**
         * This pass only classifies and counts. Drawing waits until laneTotal is known, because
         * every lane y depends on its channel's total lane count.
         */
        looseSegs@ for (l in looses) {
            val ga = l.a.generation; val gb = l.b.generation
            if (ga == gb) {
                val aRow = rowOf(l.a.personId); val bRow = rowOf(l.b.personId)
                // Same-generation edges whose generation has no band are dropped.
                val bi = bandIdx[ga] ?: continue@looseSegs
                if (aRow == bRow) {
                    // 同一行：从两节点顶部上方绕过
                    val jogY = min(l.a.y, l.b.y) - JOG
                    val fa = topC(l.a); val fb = topC(l.b)
                    // Four points: up from each top centre to JOG above the higher top, joined
                    // across.
                    add(styleOf(l.e), l.e, listOf(fa, Pt(fa.x, jogY), Pt(fb.x, jogY), fb))
                    l.e.label?.let { labels += RoutedLabel(it, (fa.x + fb.x) / 2, jogY - 2f) }
                } else if (abs(aRow - bRow) == 1) {
                    val (upper, lower) = if (aRow < bRow) l.a to l.b else l.b to l.a
                    // The edge is stored with a as the lower node and b as the upper node, which
                    // is what the gap-edge loop's rowOf(t.b.personId) check expects. Rows two or
                    // more apart keep their order and go through emitLoose.
                    gapEdges.getOrPut(bi to max(aRow, bRow)) { mutableListOf() }.add(l.copy(a = lower, b = upper))
                } else {
                    gapEdges.getOrPut(bi to max(aRow, bRow)) { mutableListOf() }.add(l)
                }
            } else {
                // Equal channels mean adjacent generations that share one channel. Otherwise both
                // ends need a channel, or the edge is dropped without a path.
                val cu = channelBelow(ga); val cl = channelAbove(gb)
                if (cu != null && cu == cl) {
                    adjacentEdges.getOrPut(cu) { mutableListOf() }.add(l)
                } else if (cu != null && cl != null) {
                    multiGenSpans += Span(l, cu, cl)
                    // These counts reserve lanes in both channels before anything is drawn.
                    spanUpper[cu] = (spanUpper[cu] ?: 0) + 1
                    spanLower[cl] = (spanLower[cl] ?: 0) + 1
                }
            }
        }

        // 每个通道的车道总数：单元车道 + 相邻代散边 + 跨代边的上下两段
        val laneTotal = IntArray(chTop.size) { i ->
            unitLaneCount[i] + (adjacentEdges[i]?.size ?: 0) + (spanUpper[i] ?: 0) + (spanLower[i] ?: 0)
        }

        /**
         * Lanes split the channel evenly and never touch its edges. With chTop 100, chH 60 and
         * laneTotal 2, lane 0 is at 120 and lane 1 at 140.
         */
        fun laneY(ch: Int, lane: Int) = chTop[ch] + chH[ch] * (lane + 1) / (laneTotal[ch] + 1)

        // 经两端的走廊与给定高度的水平段连接散边
        fun emitLoose(l: Loose, laneYv: Float) {
            // Both ends need a corridor x from their block; without one the edge is not drawn.
            val ca = corridorX(l.a.personId) ?: return
            val cb = corridorX(l.b.personId) ?: return
            val ta = topC(l.a); val tb = topC(l.b)
            val ba = botC(l.a)
            // A strictly higher a leaves from its bottom through its row's gap; an a at the same y
            // leaves from its top. In both cases the line enters b from JOG above its top centre.
            val pt = when {
                l.a.y < l.b.y -> {
                    val jogY = rowGapY(l.a)
                    listOf(ba, Pt(ba.x, jogY), Pt(ca, jogY), Pt(ca, laneYv), Pt(cb, laneYv), Pt(cb, tb.y - JOG), Pt(tb.x, tb.y - JOG), tb)
                }
                else -> listOf(ta, Pt(ta.x, ta.y - JOG), Pt(ca, ta.y - JOG), Pt(ca, laneYv), Pt(cb, laneYv), Pt(cb, tb.y - JOG), Pt(tb.x, tb.y - JOG), tb)
            }
            add(styleOf(l.e), l.e, pt)
            // The label sits midway between b's top centre and b's corridor, just above the entry
            // jog.
            l.e.label?.let { labels += RoutedLabel(it, (tb.x + cb) / 2, tb.y - JOG - 2f) }
        }

        // 单元：父母主干落到车道，车道上一条骨线，再落到每个孩子
        placed.forEach { pu ->
            val laneYv = laneY(pu.channel, pu.lane)
            val u = pu.unit
            val xs = mutableListOf<Float>()
            val parentsOfUnit = u.parentIds.mapNotNull { byId[it] }
            if (parentsOfUnit.isEmpty()) return@forEach
            // The memo is per unit and keyed by base x, so parents or children sharing a corridor
            // reuse one choice within this unit.
            val corridorMemo = mutableMapOf<Float, Float>()

            // 在本人走廊附近找一条不穿节点、也不贴着已有竖线的竖向通道
            fun unitCorridor(id: String): Float {
                val base = corridorX(id) ?: byId.getValue(id).cx
                return corridorMemo.getOrPut(base) {
                    val y0 = parentsOfUnit.minOf { it.y }
                    val y1 = u.childIds.mapNotNull { byId[it] }.maxOf { it.y }
                    // Offsets 0, -4, +4, -8, +8 are tried in order. An x passes if no node blocks
                    // it from the highest parent top to the lowest child top, and no vertical
                    // segment drawn so far lies within 2 of it over that range. If none passes,
                    // base is used.
                    listOf(0f, -4f, 4f, -8f, 8f).map { base + it }.firstOrNull { x ->
                        vertFree(x, y0, y1) && paths.none { p ->
                            p.points.zipWithNext().any { (a, b) ->
                                abs(a.x - b.x) < 0.01f && abs(a.x - x) < 2f && min(a.y, b.y) < y1 && max(a.y, b.y) > y0
                            }
                        }
                    } ?: base
                }
            }

            val stemX: Float
            // Exactly two parents get the joined stems below; any other count draws a stem for
            // parentsOfUnit[0] only.
            if (parentsOfUnit.size == 2) {
                val (l, r) = parentsOfUnit.sortedBy { it.x }
                val spouseSame = model.blockOf(l.personId)?.id == model.blockOf(r.personId)?.id
                if (spouseSame) {
                    val mid = (l.right + r.x) / 2f
                    // The stem starts at the spouses' centre height, the same y as the same-block
                    // spouse line, so it leaves from that line.
                    val midY = min(l.cy, r.cy)
                    // The free check starts from the lower of the two bottoms, because above that
                    // point the stem runs in the gap between the spouses.
                    if (vertFree(mid, max(l.bottom, r.bottom), laneYv)) {
                        add(RouteStyle.SOLID, null, listOf(Pt(mid, midY), Pt(mid, laneYv)))
                        stemX = mid
                    } else {
                        // When the straight drop is blocked, the stem jogs under the left parent's
                        // row, over to that parent's corridor, and down to the lane.
                        val outX = unitCorridor(l.personId)
                        val hi = rowGapY(l)
                        add(RouteStyle.SOLID, null,
                            listOf(Pt(mid, midY), Pt(mid, hi), Pt(outX, hi), Pt(outX, laneYv)))
                        stemX = outX
                    }
                } else {
                    // 两位父母不在同一块：先在行下汇合，再一起落到车道
                    val hi = parentsOfUnit.maxOf { rowGapY(it) }
                    val xs2 = parentsOfUnit.map { it.cx }.sorted()
                    val tmid = (xs2[0] + xs2[1]) / 2f
                    // The joined route is used only if both parent drops, the join line and the
                    // centre drop to the lane are all clear of nodes.
                    val direct = parentsOfUnit.all { vertFree(it.cx, it.bottom, hi) } &&
                        horizFree(hi, xs2[0], xs2[1]) && vertFree(tmid, hi, laneYv)
                    if (direct) {
                        parentsOfUnit.forEach { p ->
                            add(RouteStyle.SOLID, null, listOf(botC(p), Pt(p.cx, hi)))
                        }
                        add(RouteStyle.SOLID, null, listOf(Pt(xs2[0], hi), Pt(xs2[1], hi)))
                        add(RouteStyle.SOLID, null, listOf(Pt(tmid, hi), Pt(tmid, laneYv)))
                        stemX = tmid
                    } else {
                        // 被挡住：每位父母各自经走廊落到车道
                        val lands = ArrayList<Float>()
                        parentsOfUnit.forEach { p ->
                            val outX = unitCorridor(p.personId)
                            val rl = rowGapY(p)
                            add(RouteStyle.SOLID, null,
                                listOf(botC(p), Pt(p.cx, rl), Pt(outX, rl), Pt(outX, laneYv)))
                            lands += outX
                        }
                        // The stem x is midway between the outermost landings; the bone drawn
                        // later spans both landings.
                        stemX = (lands.min() + lands.max()) / 2f
                    }
                }
            } else {
                val p = parentsOfUnit[0]
                if (vertFree(p.cx, p.bottom, laneYv)) {
                    add(RouteStyle.SOLID, null, listOf(botC(p), Pt(p.cx, laneYv)))
                    stemX = p.cx
                } else {
                    val outX = unitCorridor(p.personId)
                    val rl2 = rowGapY(p)
                    add(RouteStyle.SOLID, null,
                        listOf(botC(p), Pt(p.cx, rl2), Pt(outX, rl2), Pt(outX, laneYv)))
                    stemX = outX
                }
            }
            u.childIds.forEach { cid ->
                val c = byId[cid] ?: return@forEach
                val t = topC(c)
                // Blocked children are reached from the side: down the corridor, across JOG above
                // the child, then into its top centre.
                if (dropBlocked(c, model, pu.channel, chTop)) {
                    // 正上方被挡：沿走廊落下，再在节点上方折到顶部中点
                    val cx = unitCorridor(cid)
                    add(RouteStyle.SOLID, null,
                        listOf(Pt(cx, laneYv), Pt(cx, t.y - JOG), Pt(t.x, t.y - JOG), t))
                    xs += cx
                } else {
                    add(RouteStyle.SOLID, null, listOf(Pt(t.x, laneYv), t))
                    xs += t.x
                }
            }
            xs += stemX
            // The bone runs from the leftmost to the rightmost of all drop xs and the stem x, so
            // every vertical piece of the unit meets it.
            add(RouteStyle.SOLID, null, listOf(Pt(xs.min(), laneYv), Pt(xs.max(), laneYv)))
            u.edges.forEach { e ->
                val l = e.label ?: return@forEach
                val pid = if (e.type == RelationshipType.PARENT) e.fromId else e.toId
                // With more than one edge, labels for parents other than the first sorted id move
                // down by MARGIN, so labels stacked at stemX do not overlap.
                val off = if (u.edges.size > 1 && pid != u.parentIds[0]) MARGIN else 0f
                byId[pid]?.let { labels += RoutedLabel(l, stemX, it.bottom + JOG + off) }
            }
        }

        // 同代不同行的散边：走两行之间的空隙
        gapEdges.forEach { (key, es) ->
            val (bi, gap) = key
            val band = model.bands[bi]
            // The gap lies between row gap-1's bottom and row gap's top. With gapTop 200, height
            // 30 and two edges, the edges run at 210 and 220.
            val gapTop = band.rowBottom(gap - 1)
            val gapHeight = band.rowTops[gap] - gapTop
            es.forEachIndexed { i, t ->
                val row = gapTop + (i + 1) * gapHeight / (es.size + 1)
                // Only pairs swapped during classification (upper node in row gap-1, lower in row
                // gap) get the short four-point route; rows further apart go through corridors via
                // emitLoose at this y.
                if (rowOf(t.b.personId) == gap - 1 && rowOf(t.a.personId) == gap) {
                    val bt = botC(t.b); val tt = topC(t.a)
                    add(styleOf(t.e), t.e, listOf(bt, Pt(bt.x, row), Pt(tt.x, row), tt))
                    t.e.label?.let { labels += RoutedLabel(it, (bt.x + tt.x) / 2, row - 2f) }
                } else emitLoose(t, row)
            }
        }
        // 相邻两代的散边：排在单元车道之后
        adjacentEdges.forEach { (ch, es) ->
            es.forEachIndexed { i, t -> emitLoose(t, laneY(ch, unitLaneCount[ch] + i)) }
        }

        /**
         * Base margins for freeColumnX's outer gaps; 0 when there are no nodes.
         */
        val marginLeftBase = model.nodes.minOfOrNull { it.x } ?: 0f
        val marginRightBase = model.nodes.maxOfOrNull { it.right } ?: 0f

        // 在第 iA 与 iB 代之间的各代节点里找离 near 最近的空竖列
        fun freeColumnX(iA: Int, iB: Int, near: Float): Float {
            // Only nodes in bands strictly between iA and iB block a column, each padded by 4.
            // Node spans 14..46, 44..76 and 104..136 become [10,50], [40,80] and [100,140], which
            // merge to [10,80] and [100,140] and leave the gap 80..100. If the outer gaps are
            // narrower than 6, that gap's midpoint, 90, is returned.
            val ivals = ArrayList<Pair<Float, Float>>()
            for (n in model.nodes) {
                val bi = bandIdx[n.generation] ?: continue
                if (bi in (iA + 1) until iB) ivals += (n.x - 4f) to (n.right + 4f)
            }
            if (ivals.isEmpty()) return near
            ivals.sortBy { it.first }
            var best: Float? = null
            var bestDist = Float.MAX_VALUE
            var end = ivals[0].second
            val gaps = ArrayList<Pair<Float, Float>>()
            for (iv in ivals.drop(1)) {
                // Intervals are sorted by start, so an interval starting at or before the running
                // end extends the current run instead of opening a gap.
                if (iv.first <= end) {
                    end = max(end, iv.second)
                    continue
                }
                gaps += end to iv.first
                end = iv.second
            }
            gaps += (marginLeftBase - 6f) to ivals[0].first
            gaps += end to (marginRightBase + 6f)
            for ((g0, g1) in gaps) {
                if (g1 - g0 < 6f) continue
                val mid = (g0 + g1) / 2f
                val d = abs(mid - near)
                if (d < bestDist) {
                    bestDist = d
                    best = mid
                }
            }
            return best ?: near
        }

        // 跨多代的散边：上通道一段、空竖列一段、下通道一段
        val upperSeq = HashMap<Int, Int>()
        val lowerSeq = HashMap<Int, Int>()
        /**
         * Spans without corridors at both ends or without bands at both ends are skipped.
         */
        for (s in multiGenSpans) {
            val ca = corridorX(s.loose.a.personId) ?: continue
            val cb = corridorX(s.loose.b.personId) ?: continue
            val ta = topC(s.loose.a); val tb = topC(s.loose.b)
            val iA = bandIdx[s.loose.a.generation] ?: continue
            val iB = bandIdx[s.loose.b.generation] ?: continue
            val colX = freeColumnX(iA, iB, (ca + cb) / 2f)
            val iU = upperSeq.getOrDefault(s.upperCh, 0)
            upperSeq[s.upperCh] = iU + 1
            val iL = lowerSeq.getOrDefault(s.lowerCh, 0)
            lowerSeq[s.lowerCh] = iL + 1
            // Lane order in a channel is units, then adjacent loose edges, then span upper
            // segments, then span lower segments; yL therefore also skips spanUpper lanes of its
            // channel.
            val yU = laneY(s.upperCh, unitLaneCount[s.upperCh] + (adjacentEdges[s.upperCh]?.size ?: 0) + iU)
            val yL = laneY(s.lowerCh,
                unitLaneCount[s.lowerCh] + (adjacentEdges[s.lowerCh]?.size ?: 0) + (spanUpper[s.lowerCh] ?: 0) + iL)
            add(styleOf(s.loose.e), s.loose.e, listOf(
                ta, Pt(ca, ta.y - JOG), Pt(ca, yU), Pt(colX, yU), Pt(colX, yL),
                Pt(cb, yL), Pt(cb, tb.y - JOG), Pt(tb.x, tb.y - JOG), tb,
            ))
            s.loose.e.label?.let { labels += RoutedLabel(it, (cb + tb.x) / 2, tb.y - JOG - 2f) }
        }

        // 被连线穿过的展开芯片不保留
        val chips = model.expandChips.filter { chip ->
            val cb = FloatRect(chip.x - 2f, chip.y - 2f, chip.right + 2f, chip.bottom + 2f)
            // A chip is dropped if any axis-aligned segment touches its rectangle enlarged by 2 on
            // every side.
            paths.none { path ->
                (1 until path.points.size).any { segHitsRect(path.points[it - 1], path.points[it], cb) }
            }
        }

        /**
         * Kept chips, padded by 1, widen only the full bounds.
         */
        chips.forEach { c -> grow(c.x - 1f, c.y - 1f); grow(c.right + 1f, c.bottom + 1f) }
        /**
         * With no content, both boxes fall back to 0..1 before the final padding.
         */
        if (minX > maxX) { minX = 0f; maxX = 1f; minY = 0f; maxY = 1f }
        if (nMinX > nMaxX) { nMinX = 0f; nMaxX = 1f; nMinY = 0f; nMaxY = 1f }

        // 线交叉检测：水平段与其他路径的竖直段相交处记一个跳线点
        val crossings = mutableListOf<Crossing>()
        /**
         * Every horizontal segment is checked against every vertical segment of every other path,
         * so the cost grows with the square of the segment count.
         */
        for (p in paths) {
            for ((a, b) in p.points.zipWithNext()) {
                if (abs(a.y - b.y) > 0.01f || abs(a.x - b.x) < 0.01f) continue // 只看水平段
                for (q in paths) {
                    for ((c, d) in q.points.zipWithNext()) {
                        if (p === q || abs(c.x - d.x) > 0.01f) continue // 只看竖直段
                        val ix = c.x; val iy = a.y
                        if (ix <= min(a.x, b.x) + 0.01f || ix >= max(a.x, b.x) - 0.01f) continue
                        if (iy <= min(c.y, d.y) + 0.01f || iy >= max(c.y, d.y) - 0.01f) continue
                        // 同一点只记一次
                        if (crossings.any { abs(it.x - ix) < 0.1f && abs(it.y - iy) < 0.1f }) continue
                        // A horizontal segment 0..20 at y 50 crossing a vertical segment 40..70 at
                        // x 3 gives r = min(4, 1.5, 8.5, 5, 10) = 1.5.
                        val r = minOf(4f, abs(ix - a.x) / 2, abs(ix - b.x) / 2, abs(iy - c.y) / 2, abs(iy - d.y) / 2)
                        crossings += Crossing(ix, iy, r, p.style)
                    }
                }
            }
        }

        return Routing(paths, labels, chips,
            Bounds(minX - 4f, minY - 4f, maxX + 4f, maxY + 4f),
            Bounds(nMinX - 4f, nMinY - 4f, nMaxX + 4f, nMaxY + 4f),
            crossings)
    }

    /** 非首行节点正上方到通道之间是否被别的节点挡住 */
    private fun dropBlocked(n: GraphNode, model: GraphModel, channel: Int, chTop: FloatArray): Boolean {
        // Row-0 nodes are never blocked. Otherwise the drop is blocked if another node whose top
        // lies above this node's top, and whose bottom reaches below the channel top, covers this
        // node's centre x with a 2-unit inset.
        val bc = model.blockOf(n.personId)
        val row = bc?.row ?: 0
        if (row == 0) return false
        // An out-of-range channel index uses a point 56 above the node's top instead of a channel
        // top.
        val ly = if (channel in chTop.indices) chTop[channel] else n.y - 56f
        val cx = n.cx
        return model.nodes.any { o ->
            o !== n && !(o.y + 1f >= n.y) && !(o.bottom <= 1f + ly) && cx > o.x + 2f && cx < o.right - 2f
        }
    }
}
