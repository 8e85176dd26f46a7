package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.BabyCelebration
import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.core.model.MedicationPersonPrefs
import io.github.ixveren.jiarenxia.data.BabyCelebrationRepository
import io.github.ixveren.jiarenxia.data.BirthdayEntry
import io.github.ixveren.jiarenxia.data.ContactPlan
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.HomePlan
import io.github.ixveren.jiarenxia.data.HomeVisitRepository
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Keeps the OS alarms in sync with the data whenever it changes.
 *
 * Reconciliation runs over BOTH the domain data (birthdays / dates / tasks / contact plans /
 * logs / home visits / celebrations / medications) and every reminder preference, because each
 * alarm's fire time depends on prefs — most importantly the per-type time-of-day. All of them are
 * combined into a single debounced stream, so a burst of changes leads to one reconcile.
 */
@Singleton
class ReminderSync @Inject constructor(
    private val scheduler: ReminderScheduler,
    private val repository: FamilyRepository,
    private val taskRepository: FamilyTaskRepository,
    private val contactRepository: ContactRepository,
    private val homeVisitRepository: HomeVisitRepository,
    private val celebrationRepository: BabyCelebrationRepository,
    private val medicationRepository: MedicationRepository,
    private val settings: SettingsRepository,
    private val medAlarmScheduler: MedAlarmScheduler,
    private val scope: CoroutineScope,
) {
    // Guards against repeated start() calls.
    private var started = false

    fun start() {
        // Later calls return here, so the flows are never collected twice and duplicate reconciles
        // are not launched.
        if (started) return
        started = true
        // Reconcile once right away, independent of the watched flows below.
        scope.launch {
            // This runs without waiting for the combined stream below, which emits only after
            // every one of its sources has emitted at least once.
            scheduler.reconcile()
            // Medication alarms are rescheduled after reconcile() returns, in the same order as in
            // the watched path.
            medAlarmScheduler.rescheduleAll()
        }
        // The first settled emission of this stream also triggers a reconcile, about 500 ms after
        // the slowest source's first value.
        scope.launch {
            // Flatten all reminder-relevant data + prefs into one stream; distinct it so
            // identical-content emissions don't trigger another reconcile.
            val data = combine(
                repository.observeBirthdayEntries(),
                repository.observeDateEntries(),
                taskRepository.observeTasks(),
                contactRepository.observePlanList(),
                contactRepository.observeAllLogs(),
                homeVisitRepository.observeHomes(),
                celebrationRepository.observeAll(),
                medicationRepository.observeAll(),
                medicationRepository.observePrefs(),
            ) { values ->
                // Unchecked cast through the type-erased varargs-style combine. Order is by the
                // passed flow sequence — keep this list in sync with the `combine(...)` call above.
                DataWatch(
                    birthdays = values[0] as List<BirthdayEntry>,
                    dates = values[1] as List<DateEntry>,
                    tasks = values[2] as List<FamilyTask>,
                    contactPlans = values[3] as List<ContactPlan>,
                    contactLogs = values[4] as List<ContactLog>,
                    homeVisits = values[5] as List<HomePlan>,
                    babyCelebrations = values[6] as List<BabyCelebration>,
                    medications = values[7] as List<Medication>,
                    medicationPrefs = values[8] as List<MedicationPersonPrefs>,
                )
            }
            // Sixteen flows exceed the typed combine overloads, so the array form is used and
            // every element comes back as Any.
            val prefs = combine(
                settings.remindersEnabled,
                settings.taskRemindersEnabled,
                settings.contactRemindersEnabled,
                settings.tombRemindersEnabled,
                settings.reminderMinuteOfDay,
                settings.taskReminderMinuteOfDay,
                settings.contactReminderMinuteOfDay,
                settings.tombReminderMinuteOfDay,
                settings.tombDays,
                settings.tombZhongyuanDay,
                settings.tombExcludedPersonIds,
                settings.tombIncludedPersonIds,
                settings.homeVisitHolidayNudge,
                settings.medRemindersEnabled,
                settings.medReminderMinuteOfDay,
                settings.medOnTimeEnabled,
            ) { values ->
                // Positional mapping mirrors the `combine(...)` above.
                SettingsWatch(
                    remindersEnabled = values[0] as Boolean,
                    taskRemindersEnabled = values[1] as Boolean,
                    contactRemindersEnabled = values[2] as Boolean,
                    tombRemindersEnabled = values[3] as Boolean,
                    birthdayMinute = values[4] as Int,
                    taskMinute = values[5] as Int,
                    contactMinute = values[6] as Int,
                    tombMinute = values[7] as Int,
                    // The type-erased combine hands sets back as Any; keep only elements of the expected type.
                    tombDays = (values[8] as Set<*>).filterIsInstance<TombDay>().toSet(),
                    tombZhongyuanDay = values[9] as Int,
                    tombExcludedIds = (values[10] as Set<*>).filterIsInstance<String>().toSet(),
                    tombIncludedIds = (values[11] as Set<*>).filterIsInstance<String>().toSet(),
                    homeVisitHolidayNudge = values[12] as Boolean,
                    medRemindersEnabled = values[13] as Boolean,
                    medMinute = values[14] as Int,
                    medOnTimeEnabled = values[15] as Boolean,
                )
            }
            // The schedulers read their own state, so this stream is only a trigger.
            // distinctUntilChanged relies on data-class equality of the three watch classes, and
            // collectLatest cancels a reconcile still running once a newer settled value arrives.
            combine(data, prefs) { d, s -> ReminderWatch(d, s) }
                .distinctUntilChanged()
                // Absorb a chatty emitter so we reconcile once on the settled state,
                // not on every intermediate value.
                .debounce(500L)
                .collectLatest {
                    // This follows the same order as the startup pass: general reminders first,
                    // then medication alarms.
                    scheduler.reconcile()
                    medAlarmScheduler.rescheduleAll()
                }
        }
    }

    // Typed wrapper over the data combine so the Any casts stay in one place.
    // Order matches the `combine(...)` above; keep them in lockstep.
    private data class DataWatch(
        val birthdays: List<BirthdayEntry>,
        val dates: List<DateEntry>,
        val tasks: List<FamilyTask>,
        val contactPlans: List<ContactPlan>,
        val contactLogs: List<ContactLog>,
        val homeVisits: List<HomePlan>,
        val babyCelebrations: List<BabyCelebration>,
        val medications: List<Medication>,
        val medicationPrefs: List<MedicationPersonPrefs>,
    )

    /**
     * Only fields listed here take part in change detection, so a preference that affects alarm
     * timing but is missing here will not trigger a reconcile.
     */
    private data class SettingsWatch(
        val remindersEnabled: Boolean,
        val taskRemindersEnabled: Boolean,
        val contactRemindersEnabled: Boolean,
        val tombRemindersEnabled: Boolean,
        val birthdayMinute: Int,
        val taskMinute: Int,
        val contactMinute: Int,
        val tombMinute: Int,
        val tombDays: Set<TombDay>,
        val tombZhongyuanDay: Int,
        val tombExcludedIds: Set<String>,
        val tombIncludedIds: Set<String>,
        val homeVisitHolidayNudge: Boolean,
        val medRemindersEnabled: Boolean,
        val medMinute: Int,
        val medOnTimeEnabled: Boolean,
    )

    /**
     * Two instances are equal only when both the data and the settings snapshots are equal, which
     * is what distinctUntilChanged compares.
     */
    private data class ReminderWatch(val data: DataWatch, val settings: SettingsWatch)

}
