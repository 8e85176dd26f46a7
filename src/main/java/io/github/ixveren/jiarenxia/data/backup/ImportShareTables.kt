/*
 * Rebuilds the database from a share plan through insertPlanTables, after clearing the tables.
 */
package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.data.db.clearTables

/**
 * 共享导入：清空表后插入 [plan]，只把 [selfId] 对应的成员标为本人，并补写 [adoptParentIds] 的父辈关系。
 */
internal suspend fun BackupManager.importShareTables(
    plan: RestorePlan,
    adoptParentIds: List<String>,
    selfId: String,
) {
    db.clearTables()
    // Every person whose id differs from selfId gets isSelf false, overriding the plan's value.
    insertPlanTables(
        plan = plan,
        fullRestore = false,
        mapPerson = { p -> p.copy(isSelf = p.id == selfId) },
        afterRelationships = { adoptParentRelationships(plan, adoptParentIds, selfId) },
    )
}
