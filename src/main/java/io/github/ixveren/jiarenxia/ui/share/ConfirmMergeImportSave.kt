package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.data.db.PersonAliasEntity
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge

// Stores an alias row for every local id that the merge mapped onto a different id.
internal suspend fun confirmMergeImportSave(plan: FamilyMerge.Plan, model: ShareImportViewModel) {
    val aliases = plan.mapping
        .filter { (local, canon) -> local != canon }
        .map { (local, canon) -> PersonAliasEntity(local, canon, System.currentTimeMillis()) }
    // When every local id maps to itself there is nothing to alias, so no database call is made.
    if (aliases.isNotEmpty()) model.db.personAliasDao().upsertAll(aliases)
}
