/*
 * Writes a spouse merge plan's rows into the database, then hands control back.
 */
package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge

/**
 * 合并导入：依次插入合并计划中的新成员、关系、联系方式与重要日期，最后执行 [inTx]。
 */
internal suspend fun BackupManager.importMergeTransaction(
    merge: SpouseMerge.MergePlan,
    inTx: suspend () -> Unit,
) {
    merge.newPersons.forEach { db.personDao().insert(it) }
    merge.newRelationships.forEach { db.relationshipDao().insert(it) }
    merge.newPhones.forEach { db.phoneNumberDao().insert(it) }
    merge.newDates.forEach { db.importantDateDao().insert(it) }
    // inTx runs only once all inserts have returned; a throwing insert stops it.
    inTx()
}
