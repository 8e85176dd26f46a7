/*
 * Replaces all table contents with the plan's tables.
 */
package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.data.db.clearTables

/** 清空全部表后插入存档表，人员原样插入。 */
suspend fun BackupManager.restoreClearAndInsert(plan: RestorePlan) {
    db.clearTables()
    // The identity function inserts each person unchanged.
    insertPlanTables(plan, true, { it })
}
