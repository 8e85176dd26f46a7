/*
 * Runs the daily reminder check and posts one notification for each reminder that is due. dueItems
 * collects every reminder due today from all enabled categories, using pregnancyItems,
 * newbornItems and medText for some of them. doWork drops items whose minute has not arrived or
 * whose key is already in today's run state, posts the rest, and saves the posted keys. It then
 * chains the next run through scheduleNext. An Item key must be the same on every run of a day,
 * because the run state matches reminders by key to post each one only once.
 */
package io.github.ixveren.jiarenxia.reminder

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.BabyCelebrationKind
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.data.BabyCelebrationRepository
import io.github.ixveren.jiarenxia.data.ChecklistRepository
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.HomeVisitRepository
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.data.PregnancyRepository
import io.github.ixveren.jiarenxia.data.TimeSource
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.ContactSchedule
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.HomeVisitSchedule
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.baby.BabyMath
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.med.MedSchedule
import io.github.ixveren.jiarenxia.domain.pregnancy.PregnancyMath
import io.github.ixveren.jiarenxia.domain.tomb.TombCalendar
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.domain.tomb.TombPrefs
import io.github.ixveren.jiarenxia.domain.tomb.dayLabel
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first

/**
 * 每日提醒检查：读各仓库与设置，由 [ReminderPlanner] 等算出今天该提醒的事，每件发一条通知；
 * 当天已发过的（记在设置的运行状态里）不再发，到了各类提醒自己的时刻才发。
 * 跑完后按 [ReminderTiming.nextRunDelay] 排下一次。输入 "force" 为调试：立即全部发出，不排下一次。
 */
@HiltWorker
class BirthdayReminderWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val repository: FamilyRepository,
    private val taskRepository: FamilyTaskRepository,
    private val contactRepository: ContactRepository,
    private val homeVisitRepository: HomeVisitRepository,
    private val pregnancyRepository: PregnancyRepository,
    private val checklistRepository: ChecklistRepository,
    private val celebrationRepository: BabyCelebrationRepository,
    private val medicationRepository: MedicationRepository,
    private val settings: SettingsRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val lunar: LunarCalendar,
    private val clock: TimeSource,
) : CoroutineWorker(appContext, workerParams) {

    /** 一条待发提醒：去重键、该发的时刻（分钟）、标题正文与点按后打开的成员或任务。 */
    private data class Item(
        val key: String,
        val minute: Int,
        val title: String,
        val text: String,
        val personId: String? = null,
        val taskId: String? = null,
    )

    override suspend fun doWork(): Result {
        val force = inputData.getBoolean(KEY_FORCE, false)
        /**
         * Minutes since midnight in the system zone, on the same scale as Item.minute. For
         * example, 08:30 gives 8*60+30 = 510.
         */
        val now = LocalDateTime.ofInstant(Instant.ofEpochMilli(clock.now()), ZoneId.systemDefault())
        val today = now.toLocalDate()
        val nowMinute = now.hour * 60 + now.minute
        // 运行状态只对当天有效：换了一天，已发键清零。
        val sentToday = settings.getReminderRunState()?.takeIf { it.first == today.toEpochDay() }?.second.orEmpty()
        /**
         * Creates the channels before any post, because post refers to them by id.
         */
        ReminderNotifications.ensureChannels(applicationContext)
        /**
         * A key is collected only when post returns true. If notifications are disabled, the item
         * stays unsent and a later run on the same day tries it again.
         */
        val posted = mutableSetOf<String>()
        for (item in dueItems(today)) {
            // Without force, an item is skipped if its minute is later than now (for example,
            // minute 540 while nowMinute is 510) or if its key was already sent today. With force,
            // every due item is posted, including ones already sent.
            if (!force && (item.minute > nowMinute || item.key in sentToday)) continue
            // Items linked to neither a person nor a task open the reminder tab instead.
            val tab = if (item.personId == null && item.taskId == null) ReminderNotifications.TAB_REMINDER else null
            val intent = ReminderNotifications.openAppIntent(applicationContext, item.personId, item.taskId, tab)
            // The key's hash is the notification id, so posting the same key again replaces the
            // shown notification instead of adding a second one.
            if (ReminderNotifications.post(
                    applicationContext, ReminderNotifications.CHANNEL_REMINDERS, item.key.hashCode(),
                    item.title, item.text, intent,
                )
            ) posted += item.key
        }
        /**
         * Saves the union of earlier and new keys under today's epoch day. This also happens on
         * forced runs, so forced posts count as sent for the rest of the day.
         */
        settings.setReminderRunState(today.toEpochDay(), sentToday + posted)
        /**
         * Forced runs never queue a follow-up, so a debug run does not add a second chain.
         */
        if (!force) scheduleNext(now)
        return Result.success()
    }

    /** 下一个尚未到达的检查时刻；接在本次之后（本次仍在运行，不能替换）。 */
    private suspend fun scheduleNext(now: LocalDateTime) {
        // A null delay from nextRunDelay returns early, so no further run is queued.
        val delay = ReminderTiming.nextRunDelay(now, enabledCheckTimes(settings, taskRepository.getTasks())) ?: return
        // APPEND_OR_REPLACE under the shared unique name places the new request after the
        // still-running one. REPLACE would cancel the current run.
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            WorkManagerReminderScheduler.WORK_NAME,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequest.Builder(BirthdayReminderWorker::class.java).setInitialDelay(delay).build(),
        )
    }

    /**
     * Returns every reminder due today, whatever the current minute; doWork does the timing and
     * dedup filtering. Each category is guarded by its own enable flag and uses its own
     * minute-of-day setting.
     */
    private suspend fun dueItems(today: LocalDate): List<Item> {
        // Reads one snapshot of the family overview. It may be null, in which case there are no
        // kinship titles and who can only return "你" or null.
        val overview = observeOverview().first()
        // 称呼：无关系与本人不带称呼（同提醒页）。
        val titles = overview?.byId?.mapNotNull { (id, o) ->
            val kind = o.result.kind
            // Unrelated people and the user themself get no kinship title, so who falls back to
            // "你" or the person's name for them.
            if (kind == KinshipKind.UNRELATED || kind == KinshipKind.SELF) null else id to o.displayTitle
        }?.toMap().orEmpty()
        val selfId = overview?.self?.person?.id
        // Resolves how a person is named in text. Self is "你"; otherwise the kinship title, then
        // the person's name. It returns null when the person is not in the overview.
        fun who(personId: String): String? =
            if (personId == selfId) "你" else titles[personId] ?: overview?.byId?.get(personId)?.person?.name
        val items = mutableListOf<Item>()
        // Date entries are loaded once and shared by the anniversary and tomb checks.
        val dates = repository.getDateEntries()

        // The general reminder switch also controls the pregnancy and newborn reminders.
        if (settings.remindersEnabled.first()) {
            val minute = settings.reminderMinuteOfDay.first()
            // The key includes occurrence and daysBefore, so the several leads for one birthday
            // (for example, 7 days and 1 day before) are deduplicated separately.
            for (due in ReminderPlanner.dueNotifications(repository.getBirthdayEntries(), titles, today, lunar)) {
                items += Item(
                    "birthday:${due.personId}:${due.occurrence}:${due.daysBefore}", minute, "生日提醒",
                    ReminderPlanner.text(due, isSelf = due.personId == selfId), personId = due.personId,
                )
            }
            // Kind and milestoneDays are added to the key, so different anniversaries of one
            // person on one day stay apart.
            for (due in ReminderPlanner.dueDateReminders(dates, titles, today, lunar, overview)) {
                items += Item(
                    "date:${due.kind}:${due.personId}:${due.occurrence}:${due.daysBefore}:${due.milestoneDays}",
                    minute, "纪念日提醒", ReminderPlanner.text(due, isSelf = false), personId = due.personId,
                )
            }
            items += pregnancyItems(today, minute, ::who)
            items += newbornItems(overview, today, minute, ::who)
        }

        if (settings.taskRemindersEnabled.first()) {
            val minute = settings.taskReminderMinuteOfDay.first()
            // A task's own remindMinutes overrides the category minute. periodIndex in the key
            // keeps the repeats of a recurring task apart.
            for (due in TaskSchedule.dueNotifications(taskRepository.getTasks(), today)) {
                items += Item(
                    "task:${due.task.id}:${due.task.periodIndex}:${due.daysBefore}", due.task.remindMinutes ?: minute,
                    "待办提醒", TaskSchedule.text(due.task, due.daysBefore), taskId = due.task.id,
                )
            }
        }

        if (settings.contactRemindersEnabled.first()) {
            val minute = settings.contactReminderMinuteOfDay.first()
            // Logs are fetched once and used for both per-person plans and home visits.
            val logs = contactRepository.getLogs()
            for (plan in contactRepository.getPlanList()) {
                val person = overview?.byId?.get(plan.personId)?.person
                // The person may be null when the plan's member is not in the overview; eligible
                // decides whether to skip them.
                if (!ContactSchedule.eligible(person)) continue
                // Status is computed only from this person's own contact logs.
                val status = ContactSchedule.status(
                    logs.filter { it.personId == plan.personId }, plan.intervalDays, plan.createdAt, today,
                )
                if (!ContactSchedule.remindToday(status, today)) continue
                // The key includes today's date, so a contact reminder posts at most once a day.
                // It can post again on later days while remindToday still holds.
                items += Item(
                    "contact:${plan.personId}:$today", minute, "联系提醒",
                    ContactSchedule.notifyText(status, who(plan.personId).orEmpty()), personId = plan.personId,
                )
            }
            // The home list is computed once and reused by the pre-holiday nudge below.
            val homes = HomeVisitSchedule.homes(homeVisitRepository.getHomes(), overview, logs, today)
            for (home in homes.filter { ContactSchedule.remindToday(it.status, today) }) {
                items += Item("home:${home.planId}:$today", minute, "回家看看", HomeVisitSchedule.dueText(home))
            }
            if (settings.homeVisitHolidayNudge.first()) {
                for (pre in HomeVisitSchedule.preHoliday(homes, overview, lunar, today)) {
                    // The dedup key comes straight from the domain result rather than being built
                    // here.
                    items += Item(pre.dedupKey, minute, "回家看看", pre.text)
                }
            }
        }

        if (settings.tombRemindersEnabled.first()) {
            val minute = settings.tombReminderMinuteOfDay.first()
            // TombPrefs combines the tomb day choices, the Zhongyuan day setting, and the excluded
            // and included person lists.
            val prefs = TombPrefs(
                settings.tombDays.first(), settings.tombZhongyuanDay.first(),
                settings.tombExcludedPersonIds.first(), settings.tombIncludedPersonIds.first(),
            )
            val events = TombCalendar.events(
                today, TombCalendar.NOTIFY_WINDOW_DAYS, lunar, TombCalendar.mourners(overview), dates, prefs,
            )
            for (event in events) {
                // An event that has no reminder lead on today is skipped.
                val days = TombCalendar.dueDaysBefore(event, today) ?: continue
                val mourning = event.day == TombDay.MOURNING
                // Mourning events open their first person. Festival events have no person, so
                // doWork sends them to the reminder tab.
                items += Item(
                    "tomb:${event.day}:${event.date}:${event.personIds.joinToString(",")}:$days", minute, "祭扫提醒",
                    if (mourning) TombCalendar.mourningText(event, days) else TombCalendar.festivalText(event, days),
                    personId = if (mourning) event.personIds.firstOrNull() else null,
                )
            }
        }

        if (settings.medRemindersEnabled.first()) {
            val minute = settings.medReminderMinuteOfDay.first()
            // 成员的服药/临期提醒开关（默认开）。
            val off = medicationRepository.observePrefs().first().filter { !it.courseRefillEnabled }.map { it.personId }.toSet()
            // Members who turned off their course/refill switch get no refill or course-end
            // reminders at all.
            for (med in medicationRepository.getAll().filter { it.personId !in off }) {
                // epochDay and daysBefore are part of the key, so each lead before each refill or
                // course end is sent once.
                for (due in MedSchedule.duesOn(med, today)) {
                    items += Item(
                        "med:${med.id}:${due.kind}:${due.epochDay}:${due.daysBefore}", minute, "用药提醒",
                        medText(med, due, who(med.personId)), personId = med.personId,
                    )
                }
            }
        }
        return items
    }

    /** 进行中的孕期：预产期前 [DUE_OFFSETS] 天提醒；前 [BIRTH_BAG_DAYS] 天待产包未备齐时提醒备包。 */
    private suspend fun pregnancyItems(today: LocalDate, minute: Int, who: (String) -> String?): List<Item> =
        pregnancyRepository.observeActive().first().flatMap { p ->
            val days = PregnancyMath.daysToDue(p.dueDate, today)
            // A pregnancy whose person who cannot name produces no items.
            val name = who(p.personId) ?: return@flatMap emptyList()
            buildList {
                // Only exact leads of 7, 1 or 0 days match. For example, a due date one week away
                // gives key pregnancy:<id>:7.
                if (days in DUE_OFFSETS) {
                    add(Item("pregnancy:${p.id}:$days", minute, "孕期提醒",
                        "${dayLabel(days, p.dueDate)}是${name}的预产期", personId = p.personId))
                }
                // The birth bag check happens only exactly 30 days before the due date, so its key
                // needs no day part.
                if (days == BIRTH_BAG_DAYS) {
                    val bag = checklistRepository.observeForPregnancy(p.id, ChecklistKind.BIRTH_BAG).first()
                    // left is null when no birth bag checklist exists. For example, 12 items with
                    // 9 checked leaves 3.
                    val left = bag?.let { it.totalCount - it.checkedCount }
                    // A fully checked bag (left 0) produces no reminder. A missing checklist gets
                    // a generic prompt.
                    if (left == null || left > 0) {
                        val tail = if (left == null) "准备一下待产包吧" else "待产包还差 $left 项"
                        add(Item("birthbag:${p.id}", minute, "孕期提醒",
                            "离${name}的预产期还有 $days 天，$tail", personId = p.personId))
                    }
                }
            }
        }

    /** 一岁前的宝宝：满月、百天前 [CELEBRATION_OFFSETS] 天提醒；手动设过的日期优先。 */
    private suspend fun newbornItems(overview: FamilyOverview?, today: LocalDate, minute: Int, who: (String) -> String?): List<Item> {
        // Without an overview there are no members to examine.
        overview ?: return emptyList()
        val overrides = celebrationRepository.getAll().groupBy { it.personId }
        return overview.byId.values.flatMap { o ->
            if (o.person.livingStatus != LivingStatus.ALIVE) return@flatMap emptyList()
            // The birth date is resolved from the member's birthdays with the lunar calendar.
            // Members with no resolvable date are skipped.
            val birth = BirthdayMath.resolveBirthDate(o.birthdays, lunar).date ?: return@flatMap emptyList()
            // Babies stop getting reminders on their first birthday.
            if (!today.isBefore(BabyMath.firstBirthday(birth))) return@flatMap emptyList()
            // Maps each celebration kind to the manually set date. If a kind appears twice,
            // associate keeps the last one.
            val overrideDates = overrides[o.person.id].orEmpty().associate { it.kind to LocalDate.ofEpochDay(it.epochDay) }
            listOf(
                Triple(BabyCelebrationKind.FULL_MONTH, BabyMath.fullMonthDate(birth), "满月"),
                Triple(BabyCelebrationKind.HUNDRED_DAYS, BabyMath.hundredDaysDate(birth), "百天"),
            ).mapNotNull { (kind, byBirth, label) ->
                val date = overrideDates[kind] ?: byBirth
                // Signed days from today to the celebration, negative once it is past. For
                // example, a full month tomorrow gives 1, which is in CELEBRATION_OFFSETS.
                val days = ChronoUnit.DAYS.between(today, date).toInt()
                if (days !in CELEBRATION_OFFSETS) return@mapNotNull null
                Item("baby:${o.person.id}:$kind:$date:$days", minute, "宝宝提醒",
                    "${dayLabel(days, date)}是${who(o.person.id) ?: o.person.name}的$label", personId = o.person.id)
            }
        }
    }

    private fun medText(med: Medication, due: MedSchedule.Due, who: String?): String {
        // For the user or an unknown owner, the text drops the possessive and just names the
        // medicine.
        val owner = if (who == null || who == "你") "" else "${who}的"
        return when (due.kind) {
            MedSchedule.DueKind.COURSE_END -> "今天是${owner}${med.name}记录疗程的最后一天，停药请与医生或药师核对"
            // dayLabel turns daysBefore and the refill date into the lead-in phrase.
            MedSchedule.DueKind.REFILL ->
                "${dayLabel(due.daysBefore, LocalDate.ofEpochDay(due.epochDay))}要拿药：${owner}${med.name}"
        }
    }

    companion object {
        /**
         * Input data key that doWork reads to run in debug mode.
         */
        const val KEY_FORCE = "force"
        private val DUE_OFFSETS = setOf(7, 1, 0)
        private const val BIRTH_BAG_DAYS = 30
        private val CELEBRATION_OFFSETS = setOf(1, 0)
    }
}
