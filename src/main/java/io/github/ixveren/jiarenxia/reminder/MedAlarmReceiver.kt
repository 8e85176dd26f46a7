/*
 * Routes system alarm broadcasts to MedAlarmScheduler. On-time alarms read their person, minute
 * and scheduled time from extras, and every other action triggers a full reschedule.
 */
package io.github.ixveren.jiarenxia.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 吃药提醒的系统闹钟入口。
 *
 * - 闹钟触发（MED_ON_TIME 动作）：交给 [MedAlarmScheduler.onAlarmFired]。
 * - 其它动作：重新补排全部闹钟。
 *
 * 工作在 IO 协程里异步完成，用 goAsync 让广播在协程结束前保持有效。
 */
class MedAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The pending result is finished in the finally block whether or not the scheduler call
        // throws, so the broadcast is released once the coroutine ends.
        val pendingResult = goAsync()
        val appContext = context.applicationContext
        val scheduler = EntryPointAccessors.fromApplication(appContext, MedAlarmEntryPoint::class.java)
            .medAlarmScheduler()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                if (intent.action == MedAlarmScheduler.ACTION_MED_ON_TIME) {
                    // Missing extras fall back to an empty id, minute -1 and scheduledAt 0, and
                    // onAlarmFired receives these defaults unchanged.
                    val personId = intent.getStringExtra("medOnTimePersonId").orEmpty()
                    val minute = intent.getIntExtra("medOnTimeMinute", -1)
                    val scheduledAt = intent.getLongExtra("medOnTimeScheduledAt", 0L)
                    scheduler.onAlarmFired(personId, minute, scheduledAt)
                } else {
                    // 非闹钟动作一律重新补排全部闹钟
                    scheduler.rescheduleAll()
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
}
