/*
 * Implements MedAlarmGateway on the system AlarmManager with wall-clock wakeup alarms that may
 * fire in idle mode; canScheduleExact tells whether setExact is permitted.
 */
package io.github.ixveren.jiarenxia.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AlarmManagerGateway @Inject constructor(
    @ApplicationContext private val context: Context,
) : MedAlarmGateway {

    /**
     * Looked up on every access; if the service is null, each call becomes a no-op.
     */
    private val am get() = context.getSystemService(AlarmManager::class.java)

    override fun canScheduleExact(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am?.canScheduleExactAlarms() == true

    override fun setExact(requestCode: Int, triggerAtMillis: Long, pi: PendingIntent) {
        am?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
    }

    override fun setInexact(requestCode: Int, triggerAtMillis: Long, pi: PendingIntent) {
        am?.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
    }

    override fun cancel(requestCode: Int, pi: PendingIntent) {
        // Matching uses only the PendingIntent, so requestCode is ignored.
        am?.cancel(pi)
    }
}
