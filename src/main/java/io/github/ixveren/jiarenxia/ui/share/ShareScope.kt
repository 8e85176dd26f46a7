/*
 * Picks which person ids go into a share, either a preset from a graph branch or a check for
 * selected people cut off from self.
 */
package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.ui.graph.GraphBranch
import io.github.ixveren.jiarenxia.ui.graph.GraphBranches

object ShareScope {

    fun preset(overview: FamilyOverview, branch: GraphBranch): Set<String> =
        if (branch == GraphBranch.ALL) overview.byId.keys.toSet()
        else GraphBranches.visibleIds(overview, branch)

    // Selected ids that cannot be reached from selfId through relationships within the selection.
    fun disconnected(
        selected: Set<String>,
        relationships: List<Pair<String, String>>,
        selfId: String,
    ): Set<String> {
        val adj = HashMap<String, ArrayList<String>>()
        for ((a, b) in relationships) {
            // Self-loops and edges touching an unselected id are skipped, so paths must stay
            // inside the selection.
            if (a == b || a !in selected || b !in selected) continue
            adj.getOrPut(a) { ArrayList() }.add(b)
            adj.getOrPut(b) { ArrayList() }.add(a)
        }
        val reached = HashSet<String>()
        // When self is not selected nothing is reached, so every selected id is returned.
        if (selfId in selected) {
            val queue = ArrayDeque<String>()
            reached.add(selfId)
            queue.addLast(selfId)
            while (queue.isNotEmpty()) {
                val id = queue.removeFirst()
                adj[id]?.forEach { nb -> if (reached.add(nb)) queue.addLast(nb) }
            }
        }
        // Example: selected {s,a,b}, edges s-a and b-x, self s: b's only edge is dropped, so the
        // result is {b}.
        return selected - reached
    }
}
