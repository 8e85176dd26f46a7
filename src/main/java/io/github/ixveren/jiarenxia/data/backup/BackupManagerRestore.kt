/*
 * Restores a backup plan in a fixed order: avatars are staged, database rows are written in one
 * Room transaction, the staged avatar directory is swapped in, and then settings are applied. If
 * the transaction or the swap throws, manager.tmpDir is deleted and the error is rethrown, so
 * settings change only after the database write succeeds. Settings are applied field by field, and
 * a null or out-of-range value keeps the device's own value. Reminder run state is then cleared
 * and every posted notification is cancelled.
 */
package io.github.ixveren.jiarenxia.data.backup

import androidx.core.app.NotificationManagerCompat
import androidx.room.withTransaction

import io.github.ixveren.jiarenxia.data.settings.legacyFontScaleFactor
import io.github.ixveren.jiarenxia.domain.tomb.TombDay

/** Restore 备份的具体实现。 */

internal suspend fun restoreBackup(manager: BackupManager, plan: RestorePlan): Result<Unit> {
    // require throws IllegalArgumentException instead of returning a failed Result, so the caller
    // gets an exception.
    require(plan.purpose == "backup") { "not a backup file" }

    // 1) 头像：先暂存，再写库。
    manager.stageAvatars(plan)

    // 2) 数据库行放进单个 Room 事务，中途抛错会整体回滚。
    try {
        manager.db.withTransaction { restoreDatabaseRows(manager, plan) }
    } catch (e: Exception) {
        manager.tmpDir.deleteRecursively() // 失败时清掉临时目录
        throw e
    }
    try {
        // The swap runs after the transaction has committed, so if it throws, the restored
        // database rows stay while the avatar directory does not change.
        manager.swapAvatarDir()
    } catch (e: Exception) {
        manager.tmpDir.deleteRecursively()
        throw e
    }

    // 3) 设置（和 Room 事务分属两套存储，没法装进同一个事务）。
    // 放在 DB 事务之后：DB 失败不改设置。
    plan.settings?.let { s ->
        manager.settings.setThemeMode(s.themeMode)
        manager.settings.setRemindersEnabled(s.remindersEnabled)
        // 字号：数值直接用，否则按 legacyFontScaleFactor 换算旧档位名，都不认就回到 1.0。
        s.fontScale?.let { raw ->
            manager.settings.setFontScaleFactor(raw.toFloatOrNull() ?: legacyFontScaleFactor(raw) ?: 1.0f)
        }
        // Valid minutes of the day are 0 to 1439: 1440 or -1 is skipped and the device keeps its
        // setting. The other reminder times below follow the same rule.
        s.reminderMinuteOfDay?.takeIf { it in 0 until 24 * 60 }?.let { manager.settings.setReminderMinuteOfDay(it) }
        // 提醒时间为 null 或越界时保留本机。
        s.taskReminderMinuteOfDay?.takeIf { it in 0 until 24 * 60 }?.let {
            manager.settings.setTaskReminderMinuteOfDay(it)
        }
        s.contactReminderMinuteOfDay?.takeIf { it in 0 until 24 * 60 }?.let {
            manager.settings.setContactReminderMinuteOfDay(it)
        }
        // 开关为 null 时保留本机。
        s.taskRemindersEnabled?.let { manager.settings.setTaskRemindersEnabled(it) }
        s.tombRemindersEnabled?.let { manager.settings.setTombRemindersEnabled(it) }
        s.tombReminderMinuteOfDay?.takeIf { it in 0 until 24 * 60 }?.let {
            manager.settings.setTombReminderMinuteOfDay(it)
        }
        // 祭扫时节：按枚举名解析，不认识的名字丢弃；null 时保留本机。
        s.tombDays?.let { names ->
            manager.settings.setTombDays(names.mapNotNull { n -> TombDay.entries.firstOrNull { it.name == n } }.toSet())
        }
        // 中元日：null 时保留本机。
        s.tombZhongyuanDay?.let { manager.settings.setTombZhongyuanDay(it) }
        // 祭扫排除的人员 id 清单：null 时保留本机。
        s.tombExcludedPersonIds?.let { manager.settings.setTombExcludedPersonIds(it) }
        // 祭扫纳入的人员 id 清单：null 时保留本机。
        s.tombIncludedPersonIds?.let { manager.settings.setTombIncludedPersonIds(it) }
        // Null keeps the device's value here too, as with the switches above.
        s.homeVisitHolidayNudge?.let { manager.settings.setHomeVisitHolidayNudge(it) }
        s.medRemindersEnabled?.let { manager.settings.setMedRemindersEnabled(it) }
        s.medReminderMinuteOfDay?.takeIf { it in 0 until 24 * 60 }?.let {
            manager.settings.setMedReminderMinuteOfDay(it)
        }
        s.medOnTimeEnabled?.let { manager.settings.setMedOnTimeEnabled(it) }
    }
    // 恢复后清空提醒运行态。
    manager.settings.clearReminderRunState()

    // 撤掉已发出的全部通知；失败只记在结果里。
    return runCatching { NotificationManagerCompat.from(manager.context).cancelAll() }
}
