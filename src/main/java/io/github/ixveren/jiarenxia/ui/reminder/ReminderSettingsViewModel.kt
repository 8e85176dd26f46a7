/*
 * Builds one reminder-settings screen state from many settings flows plus family and home-visit
 * data, and writes the user's changes back through SettingsRepository. The ui flow folds each
 * source into a ReminderSettingsUi by copying in one field at a time. Setters only launch writes,
 * so a change appears in ui only after the matching settings flow emits. Creating the view model
 * also marks the reminder guide as seen.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.data.HomeIntervals
import io.github.ixveren.jiarenxia.data.HomeVisitRepository
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.HomeVisitSchedule
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.tomb.TombCalendar
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The init write and every setter run in viewModelScope, so their coroutines are cancelled when
 * the view model is cleared.
 */
class ReminderSettingsViewModel @Inject constructor(
    private val settings: SettingsRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val homeVisitRepository: HomeVisitRepository,
) : ViewModel() {

    init {
        // Runs once per instance, whether or not ui is ever collected.
        viewModelScope.launch { settings.setReminderGuideSeen(true) }
    }

    /**
     * The typed combine overloads take at most five flows, so the other fields are added by
     * chained combine calls. No state passes until every source has emitted at least once, and
     * until then the screen sees the default ReminderSettingsUi. WhileSubscribed(5_000) keeps
     * upstream collection running for five seconds after the last collector leaves.
     */
    val ui: StateFlow<ReminderSettingsUi> = combine(
        settings.remindersEnabled,
        settings.taskRemindersEnabled,
        settings.contactRemindersEnabled,
        settings.reminderMinuteOfDay,
        settings.taskReminderMinuteOfDay,
    ) { birthdays, tasks, contact, bday, task ->
        ReminderSettingsUi(
            birthdayEnabled = birthdays,
            taskEnabled = tasks,
            contactEnabled = contact,
            birthdayMinute = bday,
            taskMinute = task,
        )
    }.combine(settings.contactReminderMinuteOfDay) { base, contactMin ->
        base.copy(contactMinute = contactMin)
    }.combine(settings.tombRemindersEnabled) { base, tombEnabled ->
        base.copy(tombEnabled = tombEnabled)
    }.combine(settings.tombReminderMinuteOfDay) { base, tombMin ->
        base.copy(tombMinute = tombMin)
    }.combine(settings.medRemindersEnabled) { base, enabled ->
        base.copy(medEnabled = enabled)
    }.combine(settings.medReminderMinuteOfDay) { base, min ->
        base.copy(medMinute = min)
    }.combine(settings.medOnTimeEnabled) { base, onTime ->
        base.copy(medOnTimeEnabled = onTime)
    }.combine(
        combine(
            settings.tombDays,
            observeOverview(),
        ) { days, overview -> days to TombCalendar.mourners(overview).size },
    ) { base, (days, mourners) ->
        base.copy(tombSummary = tombDaysSummary(days, mourners))
    }.combine(
        homeVisitRepository.observeHomes().combine(observeOverview()) { homes, overview -> homes to overview },
    ) { base, (homes, overview) ->
        val states = HomeVisitSchedule.homes(
            homes,
            overview,
            emptyList<ContactLog>(),
            LocalDate.now(),
        ).associateBy { it.planId }
        // Plans are joined in the order observeHomes emits them, with "；" between entries. A plan
        // with no schedule state for its id falls back to "这个家". The schedule gets an empty
        // contact-log list and today's date, which is read again each time this block runs.
        val summary = homes.joinToString("；") { plan ->
            "${states[plan.id]?.label ?: "这个家"} ${HomeIntervals.label(plan.intervalDays)}"
        }
        // With no homes the join gives an empty string, so "未设置" is shown.
        base.copy(homeSummary = summary.ifEmpty { "未设置" })
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        ReminderSettingsUi(),
    )

    /**
     * Each setter passes its value straight to settings, and the minute setters do no range check
     * here.
     */
    fun setBirthdayEnabled(on: Boolean) { viewModelScope.launch { settings.setRemindersEnabled(on) } }
    fun setTaskEnabled(on: Boolean) { viewModelScope.launch { settings.setTaskRemindersEnabled(on) } }
    fun setContactEnabled(on: Boolean) { viewModelScope.launch { settings.setContactRemindersEnabled(on) } }
    fun setBirthdayMinute(m: Int) { viewModelScope.launch { settings.setReminderMinuteOfDay(m) } }
    fun setTaskMinute(m: Int) { viewModelScope.launch { settings.setTaskReminderMinuteOfDay(m) } }
    fun setContactMinute(m: Int) { viewModelScope.launch { settings.setContactReminderMinuteOfDay(m) } }
    fun setTombEnabled(on: Boolean) { viewModelScope.launch { settings.setTombRemindersEnabled(on) } }
    fun setTombMinute(m: Int) { viewModelScope.launch { settings.setTombReminderMinuteOfDay(m) } }
    fun setMedEnabled(on: Boolean) { viewModelScope.launch { settings.setMedRemindersEnabled(on) } }
    fun setMedMinute(m: Int) { viewModelScope.launch { settings.setMedReminderMinuteOfDay(m) } }
    fun setMedOnTimeEnabled(on: Boolean) { viewModelScope.launch { settings.setMedOnTimeEnabled(on) } }
}
