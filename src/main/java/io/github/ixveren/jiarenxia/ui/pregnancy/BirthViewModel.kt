package io.github.ixveren.jiarenxia.ui.pregnancy

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.domain.FamilyOrdering
import io.github.ixveren.jiarenxia.domain.PersonOverview

/** Lists "title · name" lines for living relatives as seen from [observerId], core family first. */
fun babyKinLines(
    graph: FamilyGraph,
    observerId: String,
    engine: KinshipEngine = KinshipEngine(),
    limit: Int = 8,
): List<String> {
    val results = engine.resolveAll(graph, observerId)
    // This keeps the observer and the deceased, since core ordering is given the full map.
    val all = graph.persons.associate {
        // getValue throws if resolveAll returned no entry for some person.
        it.id to PersonOverview(it, results.getValue(it.id))
    }
    val rest = all.values.filter { it.person.id != observerId && it.person.livingStatus != LivingStatus.DECEASED }
    // Unrelated and self entries are dropped before take, so limit counts only lines that are
    // shown.
    return (FamilyOrdering.core(rest.filter { it.result.coreGroup != null }, all) +
        FamilyOrdering.others(rest.filter { it.result.coreGroup == null }))
        .filter { it.result.kind != KinshipKind.UNRELATED && it.result.kind != KinshipKind.SELF }
        .take(limit)
        .map { "${it.result.displayTitle} · ${it.person.name}" }
}
