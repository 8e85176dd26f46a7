/*
 * Merges an imported family backup into local storage: adopted avatar images are saved as files
 * first, then the merge plan's rows are written inside one Room transaction. The avatar phase
 * builds the local-id-to-path map that the transaction reads, so it must finish before any
 * database write. Any failure deletes the files written so far and rethrows.
 */
package io.github.ixveren.jiarenxia.data.backup

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge
import java.io.File

/**
 * 导入家庭数据「合并」策略的实际执行体：
 *
 * 1. **第一步——先落盘待收养头像**：把 [avatars]（remoteFileName → 头像文件字节数组）里
 *    计划要收养的那些文件依次写入 `avatars/` 目录。
 * 2. **第二步——在同一个事务里落地合并计划**：按 [plan] 写入新人、补齐字段、头像、关系、
 *    电话、日期、提醒偏好与提醒偏移，最后在事务末尾执行 [inTx]。**只新增、不覆盖**
 *    本地独有的数据。
 * 3. **磁盘补救**：任一步失败时，把第一步已经写出去的头像文件删除，再把异常抛出。
 * 4. 成功后清空提醒运行状态（[SettingsRepository.clearReminderRunState]）。
 */
internal suspend fun BackupManager.importFamilyMerge(
    plan: FamilyMerge.Plan,
    avatars: Map<String, ByteArray>,
    inTx: suspend () -> Unit,
) {
    // Holds only avatars fully written under their final name; the catch block deletes exactly
    // these, while a half-written temp file is removed by the inner finally.
    val written = mutableListOf<File>()
    /** localPersonId → 磁盘相对路径（`avatars/...`），供第二步事务内落地到数据库。 */
    val pathByLocalId = hashMapOf<String, String>()
    try {
        // An add whose remoteFileName has no bytes in avatars is skipped and gets no path, so a
        // new person is inserted with a null avatarPath and an existing person's avatar is left
        // unchanged.
        plan.avatarAdds.forEachIndexed { i, add ->
            avatars[add.remoteFileName]?.let { bytes ->
                avatarDir.mkdirs()
                // The index keeps names distinct within one millisecond, e.g. adds at i=0 and i=2
                // end in _0.jpg and _2.jpg.
                val file = File(avatarDir, "${add.localPersonId}_${System.currentTimeMillis()}_$i.jpg")
                // 经临时文件 + renameTo 写入，避免半写头像；rename 失败时退回复制。
                val tmp = File(avatarDir, file.name + ".tmp")
                try {
                    tmp.writeBytes(bytes)
                    if (!tmp.renameTo(file)) tmp.copyTo(file, overwrite = false)
                } finally {
                    tmp.delete()
                }
                written.add(file)
                pathByLocalId[add.localPersonId] = "avatars/${file.name}"
            }
        }
        // If any write or inTx throws, Room rolls back every row written in this block.
        db.withTransaction {
            // 1) 新来的人：头像路径随插入一并带上。
            plan.newPersons.forEach { p ->
                db.personDao().insert(p.copy(avatarPath = pathByLocalId[p.id]))
            }
            // 2) 本地已有、需要补齐字段的人，写回整行更新。
            plan.personUpdates.forEach { p -> db.personDao().update(p) }
            // 3) 给本来就在本地的人补收养头像（新人的头像在步骤 1 已经一并插入）。
            plan.avatarAdds.filter { !it.isNewPerson }.forEach { add ->
                pathByLocalId[add.localPersonId]?.let { relPath ->
                    db.personDao().updateAvatar(add.localPersonId, relPath, System.currentTimeMillis())
                }
            }
            // 4) 关系、电话、日期。
            plan.newRelationships.forEach { db.relationshipDao().insert(it) }
            plan.newPhones.forEach { db.phoneNumberDao().insert(it) }
            plan.newDates.forEach { db.importantDateDao().insert(it) }
            // 5) 更新已有的日期项。
            plan.dateUpdates.forEach { db.importantDateDao().update(it) }
            plan.newPrefs.forEach { db.reminderPreferenceDao().insert(it) }
            if (plan.newOffsets.isNotEmpty()) db.reminderOffsetDao().insertAll(plan.newOffsets)

            // 6) 调用方交给事务末尾执行的写入
            inTx()
        }
    } catch (e: Exception) {
        // 磁盘补救：不论是第一步写头像中途失败，还是第二步事务落地失败，都删除
        // 这次已经写出去的所有头像，保证磁盘上不留这次没成功的导入留下的孤儿文件。
        written.forEach { it.delete() }
        // Rethrowing skips the reminder-state reset below.
        throw e
    }
    settings.clearReminderRunState()
}
