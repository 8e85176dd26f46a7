/*
 * Manages on-time medication alarms, keeping at most one system alarm per family member.
 * rescheduleAll takes the slots of today and tomorrow, finds each member's earliest upcoming
 * trigger, and arms it through the gateway, exactly when allowed. It cancels alarms for members
 * who have no trigger. onAlarmFired posts the reminder for the slot that fired and then calls
 * rescheduleAll to arm the next one. Every alarm for a member uses the same PendingIntent request
 * code, so arming a new one replaces the old.
 */
package io.github.ixveren.jiarenxia.reminder

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.data.TimeSource
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.med.MedOnTime
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 吃药准点提醒：每位成员只挂一个系统闹钟，指向他最近的下一槽（[MedOnTime.nextTrigger]）。
 * 闹钟经 [MedAlarmReceiver]（MED_ON_TIME）回到 [onAlarmFired]：发通知，再挂下一个。
 */
@Singleton
class MedAlarmScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val medicationRepository: MedicationRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val settings: SettingsRepository,
    private val gateway: MedAlarmGateway,
    private val clock: TimeSource,
) {
    // 同时来的补排（onResume、同步、广播）逐个进行，免得互相取消。
    private val mutex = Mutex()

    /** 按当前数据与开关重排全部成员的闹钟；没有下一槽的成员取消其闹钟。 */
    suspend fun rescheduleAll() = mutex.withLock {
        val now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(clock.now()), ZoneId.systemDefault())
        val overview = observeOverview().first()
        val today = now.toLocalDate()
        // 今天的槽都过了时，明天才开始的药也要算进来。
        val slots = slotsOn(overview, today) + slotsOn(overview, today.plusDays(1))
        // Pairs each slot with its next trigger and drops slots without one, then keeps the
        // earliest trigger per person. For example, with triggers at 20:00 today and 08:00
        // tomorrow, 20:00 is armed.
        val next = slots.mapNotNull { slot -> MedOnTime.nextTrigger(slot, now)?.let { slot to it } }
            .groupBy { it.first.personId }
            .mapValues { (_, pairs) -> pairs.minBy { it.second } }
        val everyone = overview?.byId?.keys.orEmpty()
        // Members in the overview with no upcoming slot have their alarm cancelled. PendingIntent
        // matching ignores extras, so the placeholder minute and time still match the armed one.
        for (personId in everyone - next.keys) {
            gateway.cancel(requestCode(personId), alarmIntent(personId, -1, 0L))
        }
        for ((personId, pair) in next) {
            val (slot, at) = pair
            val triggerAt = at.toInstant().toEpochMilli()
            val pi = alarmIntent(personId, slot.minute, triggerAt)
            // Falls back to an inexact alarm when exact alarms are not permitted.
            if (gateway.canScheduleExact()) gateway.setExact(requestCode(personId), triggerAt, pi)
            else gateway.setInexact(requestCode(personId), triggerAt, pi)
        }
    }

    /**
     * 闹钟到点：该槽仍在（药没停、开关还开着）且未过时效时发通知，然后挂下一个闹钟。
     */
    suspend fun onAlarmFired(personId: String, minute: Int, scheduledAt: Long) {
        val now = Instant.ofEpochMilli(clock.now())
        val overview = observeOverview().first()
        // The day comes from the scheduled time, not now, so an alarm delivered late still matches
        // the slot of the day it was armed for.
        val day = Instant.ofEpochMilli(scheduledAt).atZone(ZoneId.systemDefault()).toLocalDate()
        // If the slot is gone (medicine stopped or a switch turned off), nothing is posted, but
        // the alarm is still re-armed below.
        val slot = slotsOn(overview, day).firstOrNull { it.personId == personId && it.minute == minute }
        if (slot != null) {
            val person = overview?.byId?.get(personId)
            // Unrelated people are shown by name; everyone else by kinship title.
            val label = person?.let {
                if (it.result.kind == KinshipKind.UNRELATED) it.person.name else it.displayTitle
            }
            val text = MedOnTime.deliveryText(
                label, personId == overview?.self?.person?.id, minute, slot.meds, Instant.ofEpochMilli(scheduledAt), now,
            )
            // A null text means deliveryText chose not to notify, for example when the alarm fired
            // too late.
            if (text != null) {
                ReminderNotifications.ensureChannels(context)
                // The id is fixed per person, so a newer on-time reminder replaces that person's
                // previous one.
                ReminderNotifications.post(
                    context, ReminderNotifications.CHANNEL_MED_ON_TIME, "med-on-time:$personId".hashCode(),
                    "吃药提醒", text, ReminderNotifications.openAppIntent(context, personId = personId),
                )
            }
        }
        // Runs on every firing, whether or not anything was posted, so the member's next slot is
        // always armed.
        rescheduleAll()
    }

    private suspend fun slotsOn(overview: FamilyOverview?, date: LocalDate): List<MedOnTime.Slot> {
        overview ?: return emptyList()
        // Only living members get slots.
        val living = overview.byId.values.filter { it.person.livingStatus == LivingStatus.ALIVE }.map { it.person.id }.toSet()
        return MedOnTime.slots(
            meds = medicationRepository.getAll(),
            prefsByPerson = medicationRepository.observePrefs().first().associateBy { it.personId },
            selfId = overview.self.person.id,
            livingIds = living,
            settings = MedOnTime.Settings(settings.medRemindersEnabled.first(), settings.medOnTimeEnabled.first()),
            today = date,
        )
    }

    /**
     * Gives one request code per person, which keeps each member to a single alarm.
     */
    private fun requestCode(personId: String) = personId.hashCode()

    /** MED_ON_TIME 广播；extras 由 [MedAlarmReceiver] 读取。同一成员的 PendingIntent 相同，新闹钟替换旧的。 */
    private fun alarmIntent(personId: String, minute: Int, scheduledAt: Long): PendingIntent {
        val intent = Intent(context, MedAlarmReceiver::class.java)
            .setAction(ACTION_MED_ON_TIME)
            .putExtra("medOnTimePersonId", personId)
            .putExtra("medOnTimeMinute", minute)
            .putExtra("medOnTimeScheduledAt", scheduledAt)
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with the same code,
        // so the receiver sees the latest minute and time.
        return PendingIntent.getBroadcast(
            context, requestCode(personId), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    companion object {
        const val ACTION_MED_ON_TIME = "io.github.ixveren.jiarenxia.action.MED_ON_TIME"
    }
}
