/*
 * Gives MedAlarmReceiver the singleton MedAlarmScheduler through
 * EntryPointAccessors.fromApplication.
 */
package io.github.ixveren.jiarenxia.reminder

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** 吃药闹钟广播用 Hilt EntryPoint 取依赖。 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface MedAlarmEntryPoint {
    fun medAlarmScheduler(): MedAlarmScheduler
}
