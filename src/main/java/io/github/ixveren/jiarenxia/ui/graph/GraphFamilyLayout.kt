/*
 * Rearranges the card layout from GraphLayout.build into family trees, where each family block
 * becomes a Tree whose parent is a block one generation up holding a parent of one of its members.
 * Widths are summed bottom-up by layoutWidth and positions handed out top-down by placeTree: the
 * tree containing self is centred on zero, and other root trees are stacked outward by side. When
 * there are at most 18 blocks, a second pass re-places the subject, siblings, parents, parents'
 * siblings and grandparents around the subject, recording placed trees in done. Cards then get y
 * from per-generation bands and are copied into the returned model.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.domain.FamilyOverview

object GraphFamilyLayout {

    /**
     * Gap between sibling subtrees and between neighbouring units in the close-family pass; root
     * trees and generation bands use 56f instead.
     */
    private const val GAP = 30f

    /**
     * One family block in the forest; width is its own card row, span is the larger of that and
     * its children's row, and x is the block's left edge.
     */
    internal class Tree(
        val block: FamilyBlock,
        val width: Float,
    ) {
        var parent: Tree? = null
        var x = 0f
        val children = mutableListOf<Tree>()
        /**
         * Starts equal to width; layoutWidth overwrites it for every tree, because each tree is
         * either a root or a child of one.
         */
        var span = width
    }

    // Birthday packed as yyyymmdd; people without a known year sort last.
    private fun birthKey(overview: FamilyOverview, id: String): Int {
        // A missing person or missing birthday also sorts last; for example 1990-03-07 packs to
        // 19900307.
        val date = overview.byId[id]?.solarBirthday ?: return Int.MAX_VALUE
        val year = date.year ?: return Int.MAX_VALUE
        return year * 10000 + date.month * 100 + date.day
    }

    /**
     * A missing rank sorts after every known rank.
     */
    private fun rankKey(overview: FamilyOverview, id: String): Int =
        overview.byId[id]?.person?.siblingRank ?: Int.MAX_VALUE

    fun build(
        overview: FamilyOverview,
        generations: Map<String, Int>,
        sizer: GraphCardSizer = GraphCardSizer.Default,
    ): GraphModel {
        val base = GraphLayout.build(overview, generations, generations.keys, sizer = sizer)
        // With no cards there is nothing to rearrange, so the base model is returned as is.
        if (base.nodes.isEmpty()) return base

        val original = base.nodes
        val byPerson = original.associateBy { it.personId }
        // A block's width is its card widths plus 8 between neighbours, e.g. cards of 120 and 100
        // give 228; personX and the final node copy use the same 8.
        val trees = base.blocks.map { block ->
            Tree(block, block.memberIds.sumOf { byPerson.getValue(it).w.toDouble() }.toFloat() + 8f * (block.memberIds.size - 1))
        }
        // Maps each member id to its block's tree; if an id appeared in two blocks, toMap keeps
        // the later one.
        val ofPerson = trees.flatMap { tree -> tree.block.memberIds.map { it to tree } }.toMap()
        val graph = overview.graph
        val self = overview.self.person.id
        val adjacency = GraphStructure.adjacency(graph)
        // Breadth-first walk over adjacency from self; persons it never reaches are counted as
        // unconnected in the result.
        val selfLinked = buildSet {
            add(self)
            val pending = ArrayDeque<String>()
            pending.add(self)
            while (pending.isNotEmpty())
                for (next in adjacency[pending.removeFirst()].orEmpty())
                    if (add(next)) pending.add(next)
        }

        // Tie-breaker name taken from the block's first member, empty when unknown.
        fun nameOf(tree: Tree) = overview.byId[tree.block.memberIds.first()]?.person?.name.orEmpty()

        // Picks the member whose parent sits in this tree's parent block, so children sort by the
        // blood relative's birthday rather than a spouse's; roots and unmatched blocks fall back
        // to the first member.
        fun bloodOf(tree: Tree): String {
            val parent = tree.parent
            val ownParents = parent?.block?.memberIds?.toSet()
                ?: return tree.block.memberIds.first()
            return tree.block.memberIds.firstOrNull { id ->
                GraphStructure.parentsOf(graph, id).any { it in ownParents }
            } ?: tree.block.memberIds.first()
        }

        for (tree in trees) {
            // Collects member/parent-tree pairs where the parent's tree is exactly one generation
            // above and is not this tree, then prefers self, then male members, then the lowest
            // block id (false sorts before true). The chosen tree adopts this one, and trees with
            // no pair stay roots.
            tree.parent = tree.block.memberIds.flatMap { id ->
                GraphStructure.parentsOf(graph, id).mapNotNull { parentId ->
                    val parent = ofPerson[parentId]
                    if (parent == null || parent == tree || parent.block.generation != tree.block.generation - 1) null
                    else id to parent
                }
            }.sortedWith(
                compareBy<Pair<String, Tree>> { it.first != self }
                    .thenBy { overview.byId[it.first]?.person?.gender != Gender.MALE }
                    .thenBy { it.second.block.id },
            ).firstOrNull()?.second?.also { it.children += tree }
        }
        val childCmp = compareBy<Tree> { birthKey(overview, bloodOf(it)) }
            .thenBy { rankKey(overview, bloodOf(it)) }
            .thenBy { nameOf(it) }
            .thenBy { it.block.id }
        val sibCmp = compareBy<String> { birthKey(overview, it) }
            .thenBy { rankKey(overview, it) }
            .thenBy { overview.byId[it]?.person?.name.orEmpty() }

        // Post-order: children are sorted first, then span = max(width, child spans + GAP
        // between). A width of 100 over child spans 80 and 90 gives 200.
        fun layoutWidth(tree: Tree): Float {
            tree.children.sortWith(childCmp)
            val childrenWidth = tree.children.sumOf { layoutWidth(it).toDouble() }.toFloat() +
                GAP * (tree.children.size - 1).coerceAtLeast(0)
            tree.span = maxOf(tree.width, childrenWidth)
            return tree.span
        }
        trees.filter { it.parent == null }.forEach(::layoutWidth)

        // Centres the block within its span and the children's row within the same span. With left
        // 0 and span 200, x is 50 and the children start at 0 and 110.
        fun placeTree(tree: Tree, left: Float) {
            tree.x = left + (tree.span - tree.width) / 2f
            val childrenWidth = tree.children.sumOf { it.span.toDouble() }.toFloat() +
                GAP * (tree.children.size - 1).coerceAtLeast(0)
            var cursor = left + (tree.span - childrenWidth) / 2f
            tree.children.forEach { child ->
                placeTree(child, cursor)
                cursor += child.span + GAP
            }
        }

        // Only parents that belong to some block count.
        fun parents(id: String) = GraphStructure.parentsOf(graph, id).filter { ofPerson.containsKey(it) }

        // Co-children of any known parent plus SIBLING relations in either direction, minus the
        // person and anyone outside a block; the linked set drops duplicates and keeps first-seen
        // order.
        fun siblings(id: String): Set<String> = (
            parents(id).flatMap { GraphStructure.childrenOf(graph, it) } +
                graph.relationships.filter { it.type == RelationshipType.SIBLING }.mapNotNull { relation ->
                    when (id) {
                        relation.sourcePersonId -> relation.targetPersonId
                        relation.targetPersonId -> relation.sourcePersonId
                        else -> null
                    }
                }
            ).filterTo(linkedSetOf()) { it != id && ofPerson.containsKey(it) }

        // Several ids in one block, such as a couple, collapse to one tree.
        fun familyUnits(ids: Collection<String>): List<Tree> =
            ids.mapNotNull(ofPerson::get).distinct()

        // Trees already placed by the close-family pass; each later step skips these, so every
        // tree is placed at most once there.
        val done = mutableSetOf<Tree>()
        fun markTree(tree: Tree) {
            done += tree
            tree.children.forEach(::markTree)
        }
        // Places a tree with all its descendants and marks them all as done.
        fun subtree(tree: Tree, left: Float) {
            placeTree(tree, left)
            markTree(tree)
        }
        // Positions only this block by its centre; its children keep their earlier x.
        fun centerTree(tree: Tree, centerX: Float) {
            tree.x = centerX - tree.width / 2f
            done += tree
        }

        var mainTree = ofPerson[self] ?: trees.first()
        // Climbs to the root of self's tree so the whole lineage is centred on zero.
        while (mainTree.parent != null) mainTree = requireNotNull(mainTree.parent)
        placeTree(mainTree, -mainTree.span / 2f)
        val roots = trees.filter { it.parent == null }
        // Other roots are sorted by side, then name, then id; LEFT roots stack leftward from the
        // main tree, all others rightward, 56 apart.
        var leftCursor = -mainTree.span / 2f - 56f
        var rightCursor = mainTree.span / 2f + 56f
        roots.filter { it != mainTree }
            .sortedWith(compareBy<Tree> { it.block.side }.thenBy(::nameOf).thenBy { it.block.id })
            .forEach { root ->
                if (root.block.side == GraphSide.LEFT) {
                    placeTree(root, leftCursor - root.span)
                    leftCursor -= root.span + 56f
                } else {
                    placeTree(root, rightCursor)
                    rightCursor += root.span + 56f
                }
            }

        if (trees.size <= 18) {
            val subject = ofPerson.getValue(self)
            // Prefers self if self has known parents, else any block member with parents (e.g. a
            // spouse), else self.
            val subjectId = subject.block.memberIds
                .firstOrNull { it == self && parents(it).isNotEmpty() }
                ?: subject.block.memberIds.firstOrNull { parents(it).isNotEmpty() } ?: self
            subtree(subject, -subject.span / 2f)
            var leftRail = -subject.span / 2f - GAP
            var rightRail = subject.span / 2f + GAP
            // Siblings sort eldest first; reversing places the youngest next to the subject and
            // the eldest outermost on the left rail.
            familyUnits(siblings(subjectId).sortedWith(sibCmp).asReversed()).forEach { tree ->
                if (tree !in done) { subtree(tree, leftRail - tree.span); leftRail -= tree.span + GAP }
            }

            val parentIds = parents(subjectId)
            val parentUnits = familyUnits(parentIds)
            val parentWidth = parentUnits.sumOf { it.width.toDouble() }.toFloat() +
                GAP * (parentUnits.size - 1).coerceAtLeast(0)
            // Parent units sit side by side centred on zero by their own widths; units of 100 and
            // 120 get centres -75 and 65.
            var parentCursor = -parentWidth / 2f
            parentUnits.forEach { tree ->
                centerTree(tree, parentCursor + tree.width / 2f)
                parentCursor += tree.width + GAP
            }

            // A male parent's siblings extend the left rail, eldest outermost; any other parent's
            // siblings go right in ascending order.
            parentIds.forEach { parentId ->
                val parentLeft = overview.byId[parentId]?.person?.gender == Gender.MALE
                val parentSiblings = siblings(parentId).sortedWith(sibCmp)
                val ordered = if (parentLeft) parentSiblings.asReversed() else parentSiblings
                familyUnits(ordered).forEach { tree ->
                    if (tree !in done) {
                        if (parentLeft) { subtree(tree, leftRail - tree.span); leftRail -= tree.span + GAP }
                        else { subtree(tree, rightRail); rightRail += tree.span + GAP }
                    }
                }
            }

            // Centre of the person's card inside its block, stepping by card width plus 8; falls
            // back to the block centre if the id is not a member.
            fun personX(id: String): Float {
                val tree = ofPerson.getValue(id)
                var runningX = tree.x
                for (memberId in tree.block.memberIds) {
                    val node = byPerson.getValue(memberId)
                    if (memberId == id) return runningX + node.w / 2f
                    runningX += node.w + 8f
                }
                return tree.x + tree.width / 2f
            }

            // Each parent contributes the mean x of itself and its siblings to every grandparent
            // block not yet placed.
            val grandparentAnchors = linkedMapOf<Tree, MutableList<Float>>()
            parentIds.forEach { parentId ->
                val coreFamily: List<String> = listOf(parentId) + siblings(parentId)
                val parentX = coreFamily.map(::personX).average().toFloat()
                familyUnits(parents(parentId)).filter { it !in done }.forEach { tree ->
                    grandparentAnchors.getOrPut(tree) { mutableListOf() } += parentX
                }
            }
            var rightEdge = Float.NEGATIVE_INFINITY
            // Grandparents go left to right by mean anchor, pushed right to keep GAP clear of the
            // previous one. Width-100 blocks anchored at 0 and 40 land at 0 and 130.
            grandparentAnchors.entries.sortedBy { it.value.average() }.forEach { (tree, anchors) ->
                val centerX = maxOf(anchors.average().toFloat(), rightEdge + GAP + tree.width / 2f)
                centerTree(tree, centerX)
                rightEdge = centerX + tree.width / 2f
            }

            // Everything still unplaced goes 56 beyond the rightmost placed block, by generation
            // and then name, with its subtree.
            var outsideCursor = (done.maxOfOrNull { it.x + it.width } ?: 0f) + 56f
            trees.sortedWith(compareBy<Tree> { it.block.generation }.thenBy(::nameOf)).forEach { tree ->
                if (tree !in done) { subtree(tree, outsideCursor); outsideCursor += tree.span + GAP }
            }
        }

        // One band per generation that has cards, as tall as its tallest card; tops start at 14
        // and advance by height plus 56, so heights 80 and 100 give tops 14 and 150.
        val bands = buildList {
            var top = 14f
            generations.values.distinct().sorted().forEach { generation ->
                val height = original.filter { it.generation == generation }.maxOfOrNull { it.h } ?: return@forEach
                add(GraphBand(generation, top, 1, listOf(top), listOf(height)))
                top += height + 56f
            }
        }
        val bandByGeneration = bands.associateBy { it.generation }

        // Cards are laid out from the tree's x with the same 8 spacing, take their band's top as
        // y, and are sorted by y, then x, then person id.
        val nodes = trees.flatMap { tree ->
            var cardX = tree.x
            tree.block.memberIds.map { id ->
                byPerson.getValue(id).copy(
                    x = cardX,
                    y = bandByGeneration.getValue(tree.block.generation).top,
                ).also { cardX += it.w + 8f }
            }
        }.sortedWith(compareBy<GraphNode> { it.y }.thenBy { it.x }.thenBy { it.personId })
        // A block's column is its rank by x within its generation.
        val slots = trees.groupBy { it.block.generation }.values
            .flatMap { group -> group.sortedBy { it.x }.mapIndexed { slot, tree -> tree.block.id to slot } }
            .toMap()
        // Every block gets row 0 and a corridor 15 left of its block; collapsing and chips are
        // cleared, and persons unreachable from self are counted.
        return base.copy(
            nodes = nodes,
            blocks = trees.map { tree ->
                tree.block.copy(row = 0, column = slots.getValue(tree.block.id), corridorX = tree.x - 15f)
            },
            bands = bands,
            collapsedCount = 0,
            expandChips = emptyList(),
            unconnectedCount = overview.graph.persons.count { it.id !in selfLinked },
        )
    }
}
