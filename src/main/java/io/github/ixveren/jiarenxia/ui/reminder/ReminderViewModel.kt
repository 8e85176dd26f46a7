/*
 * Builds the reminder screen's state and handles its actions. The ui StateFlow combines birthday
 * and date entries, the family overview, tomb-sweeping settings, tasks, contact plans and logs,
 * home visits and the guide flag, and it recomputes whenever any source emits. Action methods
 * write through the repositories in viewModelScope and report their outcome through snack.
 * markDone must run before undoDone, because undo restores the task that markDone saved in
 * lastDoneSnapshot. A call is logged in two steps: onDialMade parks a ContactPrompt in appEvents,
 * and logCallContact later records a prompt and removes the one-time questions that are due for
 * deletion.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.CallQuestionRepository
import io.github.ixveren.jiarenxia.data.ContactPrompt
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.HomeVisitRepository
import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.AffairTimeline
import io.github.ixveren.jiarenxia.domain.BirthdayBlessing
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.HomeVisitSchedule
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.call.CallQuestionPrompt
import io.github.ixveren.jiarenxia.domain.call.CallQuestions
import io.github.ixveren.jiarenxia.domain.export.CsvExport
import io.github.ixveren.jiarenxia.domain.export.ReminderExport
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.tomb.TombCalendar
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.domain.tomb.TombPrefs
import io.github.ixveren.jiarenxia.reminder.UpcomingBirthdays
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * snack and lastDoneSnapshot are shared state. markDone and undoDone use both, and logHomeVisit
 * only writes snack.
 */
@HiltViewModel
class ReminderViewModel @Inject constructor(
    private val repository: FamilyRepository,
    private val taskRepository: FamilyTaskRepository,
    private val settings: SettingsRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val lunar: LunarCalendar,
    val appEvents: AppEvents,
    private val contactRepository: ContactRepository,
    private val homeVisitRepository: HomeVisitRepository,
    private val callQuestionRepository: CallQuestionRepository,
) : ViewModel() {

    /** 上次标记办完的任务，供 Snackbar 撤销。 */
    private var lastDoneSnapshot: FamilyTask? = null

    /** 一次性 Snackbar 消息（文案 to 是否可撤销），由 Screen 展示。 */
    val snack = MutableStateFlow<Pair<String, Boolean>?>(null)

    /**
     * Merges five settings flows into one TombPrefSnapshot. combine emits nothing until each of
     * the five has emitted at least once.
     */
    private val tombPrefs = combine(
        settings.tombRemindersEnabled,
        settings.tombDays,
        settings.tombZhongyuanDay,
        settings.tombExcludedPersonIds,
        settings.tombIncludedPersonIds,
    ) { enabled, days, zhongyuan, excluded, included ->
        TombPrefSnapshot(enabled, days, zhongyuan, excluded, included)
    }

    /** combine 第一步产物：称呼、姓名、总览与纪念日，供后续各步使用。 */
    private data class StageAux(
        val titles: Map<String, String>,
        val names: Map<String, String>,
        val overview: FamilyOverview?,
        val dates: List<DateEntry>,
    )

    /**
     * The stages are: birthday and date rows with the lookup maps, then tomb events, then task
     * rows from ReminderRowFlow, then the contact and home-visit data through buildDueState, then
     * the guide flag. flatMapLatest cancels the previous ReminderRowFlow whenever an upstream
     * stage emits. WhileSubscribed(5_000) keeps the pipeline running for five seconds after the
     * last collector leaves, and an empty ReminderUiState is shown until the first emission.
     */
    val ui: StateFlow<ReminderUiState> = combine(
        combine(
            repository.observeBirthdayEntries(),
            observeOverview(),
            settings.remindersEnabled,
            settings.taskRemindersEnabled,
            repository.observeDefaultNumbers(),
        ) { entries, overview, enabled, tasksEnabled, numbers ->
            val titles = overview?.byId?.filterValues {
                // UNRELATED and SELF get no title. Every other id keeps its displayTitle.
                val kind = it.result.kind
                // A person whose kind is SELF or UNRELATED gets no title but still has an entry in
                // names on the next line.
                kind != KinshipKind.UNRELATED && kind != KinshipKind.SELF
            }?.mapValues { it.value.displayTitle } ?: emptyMap()
            val names = overview?.byId?.mapValues { it.value.person.name } ?: emptyMap()
            /**
             * LocalDate.now() is read only when this lambda runs, so "today" moves forward only
             * when one of the five upstream flows emits.
             */
            val result = UpcomingBirthdays.build(entries, titles, LocalDate.now(), lunar)
            /**
             * Date entries are fetched once per run instead of being observed. A change to them
             * appears only when another source in this combine emits.
             */
            val dates = repository.getDateEntries()
            /**
             * The first element of the pair goes to dateRowsToday and the second goes to dateRows.
             */
            val (dToday, dNext30) = AffairTimeline.dateRows(dates, titles, LocalDate.now(), lunar, overview)
            ReminderUiState(
                false,
                remindersEnabled = enabled,
                taskRemindersEnabled = tasksEnabled,
                today = result.today,
                upcoming = result.upcoming,
                dateRows = dNext30,
                dateRowsToday = dToday,
                defaultNumbers = numbers,
                elderIds = BirthdayBlessing.elderIds(overview),
            ) to StageAux(titles, names, overview, dates)
        },
        tombPrefs,
    ) { (base, aux), tp ->
        val today = LocalDate.now()
        // With tomb reminders disabled, both tomb lists end up empty.
        val tombEvents = if (tp.enabled) {
            TombCalendar.events(
                today = today,
                windowDays = UpcomingBirthdays.WINDOW_DAYS,
                lunar = lunar,
                mourners = TombCalendar.mourners(aux.overview),
                deathEntries = aux.dates,
                prefs = TombPrefs(tp.days, tp.zhongyuanDay, tp.excludedIds, tp.includedIds),
            )
        } else emptyList()
        // Events dated before today match neither filter and are dropped. If today is the 10th, an
        // event on the 10th goes to tombToday and one on the 12th goes to tombNext30.
        base.copy(
            tombToday = tombEvents.filter { it.date == today },
            tombNext30 = tombEvents.filter { it.date > today },
        ) to aux
    }.flatMapLatest { (base, aux) ->
        ReminderRowFlow(taskRepository.observeTasks(), base, aux.overview, aux.titles, aux.names)
    }.combine(
        combine(
            combine(
                contactRepository.observePlanList(),
                contactRepository.observeAllLogs(),
            ) { plans, logs -> plans to logs },
            homeVisitRepository.observeHomes(),
        ) { (plans, logs), homes -> Triple(plans, logs, homes) },
    ) { base, due ->
        buildDueState(base, due)
    }.combine(
        settings.reminderGuideSeen,
    ) { state, guideSeen ->
        state.copy(showReminderGuide = !guideSeen)
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), ReminderUiState(),
    )

    /** 关闭提醒引导：记为已看过。 */
    fun dismissReminderGuide() {
        // No state is changed here. The saved flag comes back through settings.reminderGuideSeen,
        // and ui then sets showReminderGuide to false.
        viewModelScope.launch { settings.setReminderGuideSeen(true) }
    }

    /** 提醒 CSV 导出结果：文件内容与总行数。 */
    data class RemindersCsvResult(val csv: String, val rowCount: Int)

    /** 标记办完：调用仓库，展示 snackbar 反馈。 */
    fun markDone(row: TaskRow) {
        /**
         * The snapshot is stored before the save starts, so undo is possible at once. Each call
         * overwrites it, so only the most recent task can be undone.
         */
        val task = row.task
        lastDoneSnapshot = task
        viewModelScope.launch {
            // The Boolean in the pair is true only on success, which marks the message as
            // undoable.
            when (taskRepository.markDone(task.id, LocalDate.now())) {
                is FamilyResult.Success -> snack.value = "已标记办完" to true
                is FamilyResult.Failure -> snack.value = "保存失败，请重试" to false
            }
        }
    }

    /** Snackbar 撤销：把刚标记办完的任务恢复。 */
    fun undoDone() {
        // The snapshot is cleared before the restore is attempted, so a second undo tap returns
        // early.
        val task = lastDoneSnapshot ?: return
        lastDoneSnapshot = null
        viewModelScope.launch {
            when (taskRepository.restore(task)) {
                is FamilyResult.Success -> snack.value = null
                is FamilyResult.Failure -> snack.value = "事项已删除，无法撤销" to false
            }
        }
    }

    /**
     * A StateFlow replays its current value to new collectors, so resetting it to null stops a
     * shown message from appearing again.
     */
    fun snackConsumed() { snack.value = null }

    /** 导出提醒：生日、纪念日与待办 → CSV。 */
    suspend fun buildRemindersCsv(
        from: LocalDate,
        to: LocalDate,
        includeOverdue: Boolean,
    ): RemindersCsvResult {
        // Takes the current overview once. If it is null, selfId is null and labelOf returns null
        // for every id.
        val overview = observeOverview().first()
        val selfId = overview?.self?.person?.id
        // Unlike the titles used in ui, this labeller maps the self id to "我" and keeps
        // displayTitle for UNRELATED people.
        val labelOf: (String) -> String? = { pid ->
            if (pid == selfId) "我" else overview?.byId?.get(pid)?.displayTitle
        }
        val rows = ReminderExport.build(
            birthdays = repository.getBirthdayEntries(),
            dates = repository.getDateEntries(),
            tasks = taskRepository.getTasks(),
            labelOf = labelOf,
            from = from,
            to = to,
            includeOverdue = includeOverdue,
            today = LocalDate.now(),
            lunar = lunar,
        )
        // rowCount is the size of the row list, counted before the rows are turned into CSV text.
        return RemindersCsvResult(CsvExport.remindersCsv(rows), rows.size)
    }

    /** 某成员的通话问题列表。 */
    suspend fun callQuestionsFor(personId: String): List<CallQuestionEntity> =
        callQuestionRepository.getForPerson(personId)

    /** 拨号后：写入待确认的联系上下文。 */
    fun onDialMade(
        person: Person,
        label: String,
        oneTimeQuestions: List<CallQuestionPrompt> = emptyList(),
    ) {
        // Overwrites any prompt already pending. atMillis records the dial time, and
        // logCallContact later uses that time as the contact time.
        appEvents.pendingContactPrompt = ContactPrompt(
            personId = person.id,
            label = label,
            atMillis = System.currentTimeMillis(),
            oneTimeQuestions = oneTimeQuestions,
        )
    }

    /** 确认已通话：记一次电话联系，并删除应删的一次性问题。 */
    fun logCallContact(prompt: ContactPrompt, checkedQuestionIds: Set<String> = emptySet()) {
        viewModelScope.launch {
            // The call is logged at the dial time kept in the prompt, not at the moment of
            // confirmation.
            contactRepository.logContact(
                prompt.personId, ContactMethod.CALL, null, prompt.atMillis,
            )
            // Deletion runs after the contact is logged, in the same coroutine. When no ids
            // qualify, the repository is not called.
            val deleteIds = CallQuestions.deletionIds(prompt.oneTimeQuestions, checkedQuestionIds)
            if (deleteIds.isNotEmpty()) callQuestionRepository.deleteIds(deleteIds)
        }
    }

    /** 立即记一次联系。 */
    fun logContactNow(personId: String, method: ContactMethod, note: String?) {
        viewModelScope.launch {
            // Unlike logCallContact, this uses the current time.
            contactRepository.logContact(personId, method, note, System.currentTimeMillis())
        }
    }

    /** 记一次回家，并在 Snackbar 中列出该户成员。 */
    fun logHomeVisit(planId: String) {
        viewModelScope.launch {
            // The visit is logged first, then the homes are rebuilt from fresh repository reads to
            // find this plan's members.
            homeVisitRepository.logHomeVisit(planId, System.currentTimeMillis())
            val overview = observeOverview().first()
            val homes = HomeVisitSchedule.homes(
                homeVisitRepository.getHomes(), overview,
                contactRepository.getLogs(), LocalDate.now(),
            )
            // Member labels are joined with "、". If no home has this planId, names is null and the
            // shorter message is used.
            val names = homes.firstOrNull { it.planId == planId }?.members
                ?.joinToString("、") { it.label }
            // Neither message offers undo.
            snack.value =
                if (names != null) "已记下回家，${names}各记一次见面" to false else "已记下回家" to false
        }
    }

    /** 扫墓提醒设置的快照。 */
    internal data class TombPrefSnapshot(
        val enabled: Boolean,
        val days: Set<TombDay>,
        val zhongyuanDay: Int,
        val excludedIds: Set<String>,
        val includedIds: Set<String>,
    )
}
