/*
 * Declares what any reminder scheduler must provide; only reconcile suspends.
 */
package io.github.ixveren.jiarenxia.reminder

interface ReminderScheduler {
    suspend fun reconcile()

    fun cancelAll()

    fun enqueueDebugRun()
}
