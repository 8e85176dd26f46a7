/*
 * Keeps one unique WorkManager job, named WORK_NAME, that runs BirthdayReminderWorker at the next
 * enabled check time. reconcile reads the tasks and settings, asks ReminderTiming.nextDelay how
 * long to wait, and then replaces or cancels the job. cancelAll removes the job, and
 * enqueueDebugRun starts a separate forced run.
 */
package io.github.ixveren.jiarenxia.reminder

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import java.time.LocalDateTime
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 基于 WorkManager 的调度实现：汇总已启用的检查时刻，
 * 由 [ReminderTiming.nextDelay] 算出延迟，用单次唯一任务到点运行。
 */
@Singleton
class WorkManagerReminderScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
    private val taskRepository: FamilyTaskRepository,
) : ReminderScheduler {

    override suspend fun reconcile() {
        // now is captured before the suspending read, so the delay is measured from the start of
        // the call.
        val now = LocalDateTime.now()
        val tasks = taskRepository.getTasks()
        // 汇总设置与任务里已启用的检查时刻
        val checkTimes = enabledCheckTimes(settings, tasks)
        val delay = ReminderTiming.nextDelay(now, checkTimes)
        val workManager = WorkManager.getInstance(context)
        // With no delay to wait for, any pending job is cancelled so that a stale reminder does
        // not fire.
        if (delay == null) {
            workManager.cancelUniqueWork(WORK_NAME)
            return
        }
        val request = OneTimeWorkRequest.Builder(BirthdayReminderWorker::class.java)
            .setInitialDelay(delay)
            .build()
        // REPLACE drops any pending job under the same name, so repeated reconcile calls leave one
        // scheduled run, set to the latest delay.
        workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
    }

    override fun cancelAll() {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }

    override fun enqueueDebugRun() {
        // This request is not unique, has no initial delay and carries KEY_FORCE true. It runs
        // beside the scheduled job, and cancelAll does not stop it.
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequest.Builder(BirthdayReminderWorker::class.java)
                .setInputData(Data.Builder().putBoolean(BirthdayReminderWorker.KEY_FORCE, true).build())
                .build(),
        )
    }

    companion object {
        /**
         * reconcile and cancelAll both use this name, so they address the same job.
         */
        const val WORK_NAME = "birthday-reminder"
    }
}
