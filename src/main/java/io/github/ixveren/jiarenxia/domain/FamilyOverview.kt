package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph

/** 家人全景投影：本人 + 整图 + 按 id 索引的 overview + 核心/其他分段。 */
data class FamilyOverview(
    val self: PersonOverview,
    val graph: FamilyGraph,
    val byId: Map<String, PersonOverview>,
    val core: List<PersonOverview>,
    val others: List<PersonOverview>,
)
