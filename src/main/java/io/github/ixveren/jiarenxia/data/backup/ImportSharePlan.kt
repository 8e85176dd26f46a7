/*
 * Imports a shared plan whose persons must include selfId, then resets reminder state once the
 * database and avatar directory have both been updated.
 */
package io.github.ixveren.jiarenxia.data.backup

import androidx.core.app.NotificationManagerCompat
import androidx.room.withTransaction

/**
 * 分享接收：含本地自己并入接收方的导入。校验 selfId→事务内导入→换 avatars/→清 reminderRunState + cancelAll；导入或换目录失败时删除临时目录并重新抛出。
 */
suspend fun BackupManager.importSharePlan(
    plan: RestorePlan,
    selfId: String,
    adoptParentIds: List<String>,
): Result<Unit> {
    require(plan.persons.any { it.id == selfId }) { "selfId not in plan" }
    stageAvatars(plan)
    try {
        db.withTransaction { importShareTransaction(plan, selfId, adoptParentIds) }
        swapAvatarDir()
    } catch (e: Exception) {
        // tmpDir is deleted before rethrowing, so reminder state survives a failed import or swap.
        tmpDir.deleteRecursively(); throw e
    }
    settings.clearReminderRunState()
    // A failure in cancelAll is returned as a failed Result rather than thrown.
    return runCatching { NotificationManagerCompat.from(context).cancelAll() }
}
