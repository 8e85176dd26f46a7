/*
 * Stores each merge mapping that redirects an id to a different id as a timestamped alias row.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.data.db.PersonAliasEntity
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge

/**
 * 本次家人合并映射中 id 发生改指（key≠value）的别名 → 落库。
 */
internal suspend fun TapViewModel.persistRelAliases(plan: FamilyMerge.Plan) {
    val rows = plan.mapping.entries
        .filter { it.key != it.value }
        .map { PersonAliasEntity(it.key, it.value, System.currentTimeMillis()) }
    // Nothing is written when every mapping maps an id to itself.
    if (rows.isNotEmpty()) db.personAliasDao().upsertAll(rows)
}
