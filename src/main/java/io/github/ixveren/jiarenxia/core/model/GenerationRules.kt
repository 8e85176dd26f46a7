package io.github.ixveren.jiarenxia.core.model

/** Generation inference rules for relationships. */
object GenerationRules {

    /** parent +1, child -1, spouse/sibling 0, cousin null (never inferred). */
    private fun delta(type: RelationshipType): Int? = when (type) {
        RelationshipType.PARENT -> 1
        RelationshipType.CHILD -> -1
        RelationshipType.SPOUSE, RelationshipType.SIBLING -> 0
        RelationshipType.COUSIN -> null
    }

    /**
     * True when [proposed] would make [existing] data contradictory: inference over the
     * existing graph from the proposed source yields a generation level for the proposed
     * target that differs from the one [proposed] declares. Returns false when the existing
     * graph already contains conflicting paths.
     */
    fun conflicts(existing: Iterable<RelationshipSpec>, proposed: RelationshipSpec): Boolean {
        val expected = delta(proposed.type) ?: return false // cousin: nothing to check

        // Each edge is stored in both directions with the delta negated, so the search can walk
        // the graph either way. Cousin edges are left out.
        val adjacency = HashMap<String, MutableList<Pair<String, Int>>>()
        for (r in existing) {
            val d = delta(r.type) ?: continue
            adjacency.getOrPut(r.sourcePersonId) { mutableListOf() }.add(r.targetPersonId to d)
            adjacency.getOrPut(r.targetPersonId) { mutableListOf() }.add(r.sourcePersonId to -d)
        }

        val levels = mutableMapOf(proposed.sourcePersonId to 0)
        val queue = ArrayDeque<String>()
        queue.add(proposed.sourcePersonId)
        var ambiguous = false
        while (queue.isNotEmpty()) {
            val id = queue.removeFirst()
            for ((other, d) in adjacency[id].orEmpty()) {
                val level = levels.getValue(id) + d
                // putIfAbsent enqueues each person only once, so cycles end the search. A second
                // path that gives a different level marks the graph ambiguous.
                val recorded = levels.putIfAbsent(other, level)
                if (recorded == null) {
                    queue.add(other)
                } else if (recorded != level) {
                    ambiguous = true // pre-existing conflicting multi-paths
                }
            }
        }
        // Only a reachable target whose level differs counts. Example: A PARENT B and B PARENT C
        // put C at level 2. Proposing A SIBLING C expects 0, so it conflicts. An unreachable
        // target never conflicts.
        return !ambiguous && levels[proposed.targetPersonId]?.let { it != expected } == true
    }
}
