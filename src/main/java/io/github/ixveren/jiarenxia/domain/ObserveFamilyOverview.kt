/*
 * Produces a stream of family overviews seen from the self person. Graph emissions are
 * deduplicated, and kinship is resolved once per distinct graph. Each result is combined with the
 * latest custom titles. Every emission then becomes one PersonOverview per person. Self is split
 * off, and the remaining people are divided by whether their result has a coreGroup, with each
 * group ordered by FamilyOrdering. It emits null when the graph has no self person.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.kinship.KinshipResult
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.data.FamilyRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * 「当前视角的家族总览」：图谱 + 各自亲疏结果 + 自定义称呼，经 [FamilyOrdering] 整好顺序。
 */
class ObserveFamilyOverview @Inject constructor(
    private val repository: FamilyRepository,
    private val engine: KinshipEngine,
) {
    /**
     * Each call builds a new flow. resolveAll runs only when a graph differs from the previous one
     * by equals.
     */
    operator fun invoke(): Flow<FamilyOverview?> {
        // 亲疏只随图谱变：图谱去重后才重算，自定义称呼变化时 combine 复用上次的结果。
        val kinship = repository.observeFamilyGraph().distinctUntilChanged().map { graph ->
            val selfId = graph.persons.firstOrNull { it.isSelf }?.id
            // Pairing the graph with its own results ensures buildOverview never mixes a newer
            // graph with older kinship. The results are null when there is no self.
            graph to selfId?.let { engine.resolveAll(graph, it) }
        }
        // 整条链跑在 Default 调度器上。
        return combine(kinship, repository.observeCustomTitles()) { (graph, results), customTitles ->
            buildOverview(graph, results, customTitles)
        }.flowOn(Dispatchers.Default)
    }

    private fun buildOverview(
        graph: FamilyGraph,
        results: Map<String, KinshipResult>?,
        customTitles: Map<String, String>,
    ): FamilyOverview? {
        // 没有「我」或亲疏未算出时不出总览。
        val self = graph.persons.firstOrNull { it.isSelf } ?: return null
        // The results can only be null here when no self existed at resolve time.
        val calculated = results ?: return null
        // The map is keyed by person id, so with duplicate ids the last person wins.
        val everyone = graph.persons.associate { person ->
            // 优先用多历生日列表，没有则退回单条新历生日。
            val birthdays = graph.birthdayValues[person.id]
                ?: graph.birthdays[person.id]?.let { listOf(BirthdayValue(it)) }
                ?: emptyList()
            // resolveAll must return an entry for every person, self included; otherwise getValue
            // throws NoSuchElementException.
            person.id to PersonOverview(
                person = person,
                result = calculated.getValue(person.id),
                birthdays = birthdays,
                solarBirthday = graph.birthdays[person.id],
                customTitle = customTitles[person.id],
            )
        }
        // FamilyOrdering.core also receives the full map, self included, for lookups alongside the
        // filtered core list.
        val others = everyone.values.filter { it.person.id != self.id }
        return FamilyOverview(
            self = everyone.getValue(self.id),
            graph = graph,
            byId = everyone,
            core = FamilyOrdering.core(others.filter { it.result.coreGroup != null }, everyone),
            others = FamilyOrdering.others(others.filter { it.result.coreGroup == null }),
        )
    }
}
