package io.github.ixveren.jiarenxia.reminder

import android.app.PendingIntent

/**
 * 吃药闹钟系统侧能力的抽象：是否可精确、设精确闹钟、设不精确闹钟、取消。
 */
interface MedAlarmGateway {
    /** 系统是否允许设精确（exact）闹钟。 */
    fun canScheduleExact(): Boolean

    /** 用精确闹钟登记 [pi] 于 [triggerAtMillis]。 */
    fun setExact(requestCode: Int, triggerAtMillis: Long, pi: PendingIntent)

    /** 用不精确闹钟登记 [pi] 于 [triggerAtMillis]。 */
    fun setInexact(requestCode: Int, triggerAtMillis: Long, pi: PendingIntent)

    /** 取消 [pi] 对应的闹钟。 */
    fun cancel(requestCode: Int, pi: PendingIntent)
}
