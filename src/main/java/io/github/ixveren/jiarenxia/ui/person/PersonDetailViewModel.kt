/*
 * Backs the person detail screen. It reads the person id from the navigation arguments and merges
 * sixteen repository and settings streams for that person into one PersonDetailCombine per change.
 * Each merged value goes to PersonDetailCollector, which is given this view model and the
 * collecting scope. User actions launch coroutines in viewModelScope that call one repository
 * each. Most copy a FamilyResult failure's message into error; a few set a one-shot notice,
 * pending checklist id, common-children dialog or deleted flag, which the screen reads from ui and
 * clears through the matching onXxxShown, Handled or dismiss method.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.BabyCelebrationKind
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.core.model.FactCategory
import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.BabyCelebrationRepository
import io.github.ixveren.jiarenxia.data.CallQuestionRepository
import io.github.ixveren.jiarenxia.data.ChecklistRepository
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.data.ContactPrompt
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.data.PersonDetail
import io.github.ixveren.jiarenxia.data.PersonFactRepository
import io.github.ixveren.jiarenxia.data.PregnancyRepository
import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.baby.BabyMath
import io.github.ixveren.jiarenxia.domain.call.CallQuestionPrompt
import io.github.ixveren.jiarenxia.domain.call.CallQuestions
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Some dependencies are internal or public properties rather than private so that other code in
 * the module, such as the collector, can reach them through this instance.
 */
@HiltViewModel
class PersonDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val repository: FamilyRepository,
    private val contactRepository: ContactRepository,
    val appEvents: AppEvents,
    private val taskRepository: FamilyTaskRepository,
    internal val engine: KinshipEngine,
    observeOverview: ObserveFamilyOverview,
    val lunar: LunarCalendar,
    internal val factRepository: PersonFactRepository,
    private val pregnancyRepository: PregnancyRepository,
    private val checklistRepository: ChecklistRepository,
    private val celebrationRepository: BabyCelebrationRepository,
    private val medicationRepository: MedicationRepository,
    private val settings: SettingsRepository,
    private val callQuestionRepository: CallQuestionRepository,
) : ViewModel() {

    /**
     * Every method below acts on this id. checkNotNull throws IllegalStateException at
     * construction if the navigation arguments lack "personId", so the view model never exists
     * without one.
     */
    internal val personId: String = checkNotNull(savedStateHandle["personId"])

    /**
     * Mutable state is kept internal so code in this module can update it. The screen only
     * receives the read-only StateFlow view below.
     */
    internal val _ui = MutableStateFlow(PersonDetailUiState())
    val ui: StateFlow<PersonDetailUiState> = _ui

    init {
        // 汇总此人相关的各路数据流，每次变化都刷新界面状态。
        viewModelScope.launch {
            // The vararg combine emits nothing until all sixteen flows have produced a first
            // value. After that it re-emits with the latest value of every flow whenever any one
            // of them changes. The lambda receives those values as an array in the order listed
            // here. Collection is cancelled along with viewModelScope when the view model is
            // cleared.
            combine(
                repository.observePersonDetail(personId),
                observeOverview(),
                taskRepository.observeTasksForPerson(personId),
                repository.observeDateEntries(),
                contactRepository.observePlans(),
                contactRepository.observeLogs(personId),
                factRepository.observeForPerson(personId),
                pregnancyRepository.observeForPerson(personId),
                checklistRepository.observeAll(),
                checklistRepository.observeItemsProgressForPerson(personId, ChecklistKind.POSTNATAL),
                celebrationRepository.observeOverrides(personId),
                medicationRepository.observeForPerson(personId),
                medicationRepository.observePrefs(),
                settings.medRemindersEnabled,
                settings.medOnTimeEnabled,
                callQuestionRepository.observeForPerson(personId),
            ) { values -> PersonDetailCombine(values) }
                .collect(PersonDetailCollector(this@PersonDetailViewModel, this))
        }
    }

    /**
     * Clears the one-shot error after the screen has displayed it, so the same message is not
     * shown again on the next state emission.
     */
    fun onErrorShown() = _ui.update { it.copy(error = null) }
    /** 按成员设置药品准时提醒开关。 */
    fun setMedOnTimeEnabled(enabled: Boolean) {
        // Writes a per-person flag through the medication repository, separate from the global
        // settings.medOnTimeEnabled flow observed above.
        viewModelScope.launch { medicationRepository.setOnTimeEnabled(personId, enabled) }
    }

    fun setMedCourseRefillEnabled(enabled: Boolean) {
        viewModelScope.launch { medicationRepository.setCourseRefillEnabled(personId, enabled) }
    }
    /**
     * Clears the one-shot notice after it has been displayed.
     */
    fun onNoticeShown() = _ui.update { it.copy(notice = null) }

    /** 建孕期记录；失败时显示错误。 */
    fun createPregnancy(due: LocalDate, lmp: LocalDate?) {
        viewModelScope.launch {
            // Today's date is passed in rather than read by the repository, so each call uses the
            // date current when the user acted. On success nothing is set here.
            when (val r = pregnancyRepository.create(personId, due, lmp, LocalDate.now())) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    /** 修改预产期/末次月经；失败时显示错误。 */
    fun updatePregnancyDates(id: String, due: LocalDate, lmp: LocalDate?) {
        viewModelScope.launch {
            when (val r = pregnancyRepository.updateDates(id, due, lmp, LocalDate.now())) {
                is FamilyResult.Success -> Unit
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
            }
        }
    }

    /** 结束孕期记录，成功时给出提示。 */
    fun endPregnancy(id: String) {
        viewModelScope.launch {
            // The end date passed is today. Only this path and delete set a success notice.
            when (val r = pregnancyRepository.end(id, LocalDate.now())) {
                is FamilyResult.Success -> _ui.update { it.copy(notice = "已结束这条孕期记录") }
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
            }
        }
    }

    /** 删除孕期记录，成功时给出提示。 */
    fun deletePregnancy(id: String) {
        viewModelScope.launch {
            when (val r = pregnancyRepository.delete(id)) {
                is FamilyResult.Success -> _ui.update { it.copy(notice = "已删除孕期记录") }
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
            }
        }
    }

    /**
     * Returns the repository flow uncollected. The caller chooses when to collect it and for how
     * long.
     */
    fun tasksForPregnancy(pregnancyId: String): Flow<List<FamilyTask>> =
        taskRepository.observeTasksForPregnancy(pregnancyId)

    /** 从模板创建待产包清单，成功后记下清单 id 供界面打开。 */
    fun openBirthBag(pregnancyId: String) {
        viewModelScope.launch {
            // On success, r.value is stored as pendingChecklistId so the screen can open that
            // checklist. It stays set until onPendingChecklistHandled clears it.
            when (val r = checklistRepository.createFromTemplate(ChecklistKind.BIRTH_BAG, pregnancyId)) {
                is FamilyResult.Success -> _ui.update { it.copy(pendingChecklistId = r.value) }
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
            }
        }
    }

    fun onPendingChecklistHandled() = _ui.update { it.copy(pendingChecklistId = null) }

    /**
     * 新生儿卡片：仅对在世且能算出出生日期的人。
     * 在首个生日之前且不晚于百日后 30 天，或产后清单尚未完成时显示。
     */
    internal fun newbornCardOf(detail: PersonDetail?, comb: PersonDetailCombine): NewbornCardState? {
        // Returns null for a missing detail, a person not marked ALIVE, or a birth date
        // BirthdayMath cannot resolve from the stored birthday values.
        if (detail == null) return null
        val p = detail.person
        if (p.livingStatus != LivingStatus.ALIVE) return null
        val birth = BirthdayMath.resolveBirthDate(detail.birthdays.values.map { it.value }, lunar).date ?: return null
        val today = LocalDate.now()
        val defaultFm = BabyMath.fullMonthDate(birth)
        val defaultHd = BabyMath.hundredDaysDate(birth)
        // 满月/百日以手动设置的日期优先，否则按出生日推算。
        val ov = comb.celebrations
        // An override present in the map wins; otherwise the date computed from birth is used. The
        // Override flags below record only whether the key exists.
        val fullMonth = ov[BabyCelebrationKind.FULL_MONTH] ?: defaultFm
        val hundred = ov[BabyCelebrationKind.HUNDRED_DAYS] ?: defaultHd
        // A null progress makes the let return null, which is not equal to true, so no postnatal
        // checklist means inactive. For example, 3 of 5 done is active, while 5 of 5 is not.
        val postnatalActive = comb.postnatalItems?.let { it.doneCount < it.totalCount } == true
        // The window is both before firstBirthday and on or before hundred plus 30 days. If the
        // hundred-day date is day H, the card shows through H+30 and drops at H+31, unless the
        // postnatal checklist is still incomplete.
        val inCardWindow = today.isBefore(BabyMath.firstBirthday(birth)) && !today.isAfter(hundred.plusDays(30L))
        if (!inCardWindow && !postnatalActive) return null
        return NewbornCardState(
            birthDate = birth,
            fullMonth = fullMonth,
            hundredDays = hundred,
            fullMonthByBirth = defaultFm,
            hundredByBirth = defaultHd,
            fullMonthOverride = ov.containsKey(BabyCelebrationKind.FULL_MONTH),
            hundredOverride = ov.containsKey(BabyCelebrationKind.HUNDRED_DAYS),
            postnatalChecklistId = comb.postnatalItems?.checklistId,
            postnatalDone = comb.postnatalItems?.doneCount ?: 0,
            postnatalTotal = comb.postnatalItems?.totalCount ?: 0,
        )
    }

    /** 设置满月/百日的日期覆盖。 */
    fun setCelebration(kind: BabyCelebrationKind, date: LocalDate?) {
        // Passing a null date is forwarded unchanged to the repository. The call is launched
        // without inspecting any result.
        viewModelScope.launch { celebrationRepository.set(personId, kind, date) }
    }

    fun setSiblingOrder(relId: String, subjectId: String, order: RelativeAgeOrder?) {
        viewModelScope.launch {
            when (val r = repository.setSiblingAgeOrder(relId, subjectId, order)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    fun removeRelationship(id: String) {
        // Launched without inspecting a result, so nothing is written to error from here.
        viewModelScope.launch { repository.removeRelationship(id) }
    }

    fun setCustomTitle(title: String?) {
        viewModelScope.launch {
            when (val r = repository.setCustomTitle(personId, title)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    /** 按历法对应的生日类型开关提醒。 */
    fun setBirthdayReminder(calendar: CalendarType, enabled: Boolean) =
        setReminderEnabledFor(ImportantDateType.birthdayOf(calendar), enabled)

    /** 按历法对应的生日类型设置提前提醒的天数。 */
    fun setBirthdayReminderOffsets(calendar: CalendarType, offsets: Set<Int>) =
        setReminderOffsetsFor(ImportantDateType.birthdayOf(calendar), offsets)

    /**
     * This is the general form used by the birthday helpers above, which first map a CalendarType
     * to its ImportantDateType via birthdayOf.
     */
    fun setReminderEnabledFor(type: ImportantDateType, enabled: Boolean) {
        viewModelScope.launch { repository.setReminderEnabled(personId, enabled, type) }
    }

    fun setReminderOffsetsFor(type: ImportantDateType, offsets: Set<Int>) {
        viewModelScope.launch { repository.setReminderOffsets(personId, offsets, type) }
    }

    fun setDeathAnniversary(v: BirthdayValue?) {
        viewModelScope.launch {
            when (val r = repository.setDeathAnniversary(personId, v)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    fun setWeddingAnniversary(v: BirthdayValue?) {
        viewModelScope.launch {
            when (val r = repository.setWeddingAnniversary(personId, v)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    fun setCoupleAnniversary(type: ImportantDateType, v: BirthdayValue?) {
        viewModelScope.launch {
            when (val r = repository.setCoupleAnniversary(personId, type, v)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    /**
     * keep is forwarded unchanged to the repository. Failures surface as error; success leaves
     * state as is.
     */
    fun addCallQuestion(text: String, keep: Boolean) {
        viewModelScope.launch {
            when (val r = callQuestionRepository.add(personId, text, keep)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    fun updateCallQuestion(id: String, text: String?, keep: Boolean?) {
        viewModelScope.launch {
            when (val r = callQuestionRepository.update(id, text, keep)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    fun deleteCallQuestion(id: String) {
        viewModelScope.launch {
            callQuestionRepository.delete(id)
            // The notice is set once delete returns, with no result checked in this method.
            _ui.update { it.copy(notice = "已删除") }
        }
    }

    /**
     * This is a one-shot suspend read for any person id pid, not necessarily personId, and it is
     * not observed.
     */
    suspend fun callQuestionsFor(pid: String): List<CallQuestionEntity> =
        callQuestionRepository.getForPerson(pid)

    fun linkSpouseAndWedding(spouseId: String, v: BirthdayValue) {
        viewModelScope.launch {
            when (val r = repository.linkSpouseAndSetWeddingAnniversary(personId, spouseId, v)) {
                is FamilyResult.Failure -> {
                    // Returning from the launch skips the common-children lookup when linking
                    // fails.
                    _ui.update { it.copy(error = r.error.message) }
                    return@launch
                }
                is FamilyResult.Success -> Unit
            }
            // 关联配偶后，若有可能的共同子女则询问是否补上关系。
            val children = repository.commonChildCandidates(personId, spouseId)
            if (children.isNotEmpty()) {
                // Names are read from the state at the moment of the update. Spouse A falls back
                // to an empty string. Spouse B tries familyById, then weddingCandidateName, then
                // an empty string.
                _ui.update { state -> state.copy(commonChildrenAsk = CommonChildrenAsk(
                    spouseAId = personId, spouseAName = state.detail?.person?.name.orEmpty(),
                    spouseBId = spouseId,
                    spouseBName = state.familyById[spouseId]?.person?.name ?: state.weddingCandidateName ?: "",
                    candidates = children)) }
            }
        }
    }

    /** 拨号后挂起一条联系记录提示，附带本次可勾选的一次性问题。 */
    fun onDialMade(person: Person, label: String, oneTimeQuestions: List<CallQuestionPrompt> = emptyList()) {
        // Only stores the prompt on the shared appEvents object, stamped with the dial time.
        // Nothing is written to a repository until logCallContact runs.
        appEvents.pendingContactPrompt =
            ContactPrompt(person.id, label, System.currentTimeMillis(), oneTimeQuestions)
    }

    /** 记录一次通话联系，并删除 CallQuestions.deletionIds 选出的问题。 */
    fun logCallContact(prompt: ContactPrompt, checkedQuestionIds: Set<String> = emptySet()) {
        viewModelScope.launch {
            // The log is stamped with prompt.atMillis, the dial time, not the time the user
            // confirms the prompt.
            contactRepository.logContact(personId, ContactMethod.CALL, null, prompt.atMillis)
            // Deletion runs only after logContact returns, because both calls are sequential in
            // the same coroutine. An empty result skips the repository call.
            val toDelete = CallQuestions.deletionIds(prompt.oneTimeQuestions, checkedQuestionIds)
            if (toDelete.isNotEmpty()) callQuestionRepository.deleteIds(toDelete)
        }
    }

    fun setContactPlan(days: Int?) { viewModelScope.launch { contactRepository.setPlan(personId, days) } }
    fun logContact(method: ContactMethod, note: String?) {
        // Unlike call logging, manual logs use the current time.
        viewModelScope.launch { contactRepository.logContact(personId, method, note, System.currentTimeMillis()) }
    }
    fun deleteContactLog(id: String) { viewModelScope.launch { contactRepository.deleteLog(id) } }

    fun addFact(category: FactCategory, label: String?, content: String) {
        viewModelScope.launch {
            when (val r = factRepository.add(personId, category, label, content)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    fun updateFact(id: String, label: String?, content: String) {
        viewModelScope.launch {
            when (val r = factRepository.update(id, label, content)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> Unit
            }
        }
    }

    fun deleteFact(id: String) { viewModelScope.launch { factRepository.delete(id) } }

    /** 勾选或取消勾选一个共同子女候选。 */
    fun toggleCommonChild(childId: String) {
        _ui.update { state ->
            val ask = state.commonChildrenAsk ?: return@update state
            // Toggling works as a set flip. Starting from {a}, toggling a gives {} and toggling b
            // gives {a, b}. Without an open ask, the state is returned unchanged.
            val checked = if (childId in ask.checkedIds) ask.checkedIds - childId else ask.checkedIds + childId
            state.copy(commonChildrenAsk = ask.copy(checkedIds = checked))
        }
    }

    fun confirmCommonChildren() {
        // The ask is captured before launching, so later toggles do not change what is submitted.
        // With no open ask, nothing happens.
        val ask = _ui.value.commonChildrenAsk ?: return
        viewModelScope.launch {
            // Failure keeps the dialog open alongside the error. Any other result closes it.
            when (val r = repository.addRelationships(ask.checkedSpecs())) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                else -> _ui.update { it.copy(commonChildrenAsk = null) }
            }
        }
    }

    fun dismissCommonChildren() { _ui.update { it.copy(commonChildrenAsk = null) } }

    /** 把补全父母的询问放进共同子女询问里展示。 */
    fun askParentCompletion() {
        // If parentCompletion is null, this closes any open common-children dialog instead.
        _ui.update { it.copy(commonChildrenAsk = it.parentCompletion) }
    }

    /** 删除此人；成功后标记为已删除，失败时不做处理。 */
    fun deletePerson() {
        viewModelScope.launch {
            // Only success changes state, by setting deleted. A failure leaves the state untouched
            // and reports no error.
            when (repository.deletePerson(personId)) {
                is FamilyResult.Failure -> Unit
                is FamilyResult.Success -> _ui.update { it.copy(deleted = true) }
            }
        }
    }

}
