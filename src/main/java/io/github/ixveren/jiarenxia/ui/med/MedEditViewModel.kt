/*
 * Drives the medication edit screen through a single StateFlow of MedEditUiState. init reads medId
 * and personId from the saved state, loads the existing record or marks a new one as loaded, and
 * watches the family overview to keep the person prompt current. Setters trim input and write back
 * a copy of the state. save checks its guards, may first ask for long-term confirmation, then
 * doSave builds a MedicationDraft for the repository. Stop, clear and delete call the repository
 * and report back through error, existing or deleted.
 */
package io.github.ixveren.jiarenxia.ui.med

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.MedicationDraft
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.ask.AskText
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.med.MedSchedule
import java.time.LocalDate
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Character cap that setNote applies to the note.
 */
const val MED_NOTE_MAX = 200

/**
 * Upper bound on the number of entries in times, enforced by addTime.
 */
const val MED_TIMES_MAX = 4

/** 用药编辑 ViewModel：按 medId 加载（null=新建），校验见 [MedEditUiState.canSave]。 */
class MedEditViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val medicationRepository: MedicationRepository,
    observeOverview: ObserveFamilyOverview,
    private val lunar: LunarCalendar,
) : ViewModel() {

    /**
     * Each change reads the current value and writes back a modified copy, so every update
     * replaces the whole state.
     */
    private val _ui = MutableStateFlow(MedEditUiState())
    val ui: StateFlow<MedEditUiState> = _ui

    init {
        // An empty medId argument counts as missing, which means a new medication.
        val medId = savedState.get<String>("medId")?.takeIf { it.isNotEmpty() }
        // personId is mandatory; if it is absent, checkNotNull throws IllegalStateException while
        // the view model is being constructed.
        val personId = checkNotNull(savedState.get<String>("personId"))
        _ui.value = MedEditUiState(medId = medId, personId = personId)
        // 编辑已有用药时异步加载，新建则直接视为已加载；另起协程观察家庭概览以更新关联 Ask。
        if (medId != null) {
            viewModelScope.launch {
                // askPerson is carried over so an overview result that arrived first is not lost.
                // A short course with no stored day count reopens as pending. If no record matches
                // the id, the run branch only sets loaded, leaving an empty form that still holds
                // medId.
                medicationRepository.get(medId)?.let { med ->
                    _ui.value = MedEditUiState(
                        medId = med.id,
                        personId = personId,
                        loaded = true,
                        existing = med,
                        name = med.name,
                        purpose = med.purpose.orEmpty(),
                        dose = med.dose.orEmpty(),
                        spec = med.spec.orEmpty(),
                        usage = med.usage,
                        courseDaysText = med.courseDays?.toString().orEmpty(),
                        coursePending = med.usage == MedUsage.SHORT_COURSE && med.courseDays == null,
                        refillDate = med.refillEpochDay?.let(LocalDate::ofEpochDay),
                        startDate = LocalDate.ofEpochDay(med.startEpochDay),
                        times = med.times,
                        meal = med.meal,
                        note = med.note.orEmpty(),
                        askPerson = _ui.value.askPerson,
                    )
                } ?: run { _ui.value = _ui.value.copy(loaded = true) }
            }
        } else {
            _ui.value = _ui.value.copy(loaded = true)
        }
        // This collection runs for the life of the view model. Each emission recomputes askPerson
        // for this person with today's date, and a null overview or an unknown person clears it.
        viewModelScope.launch {
            observeOverview().collect { ov ->
                _ui.value = _ui.value.copy(askPerson = ov?.byId?.get(personId)
                    ?.let { AskText.personAsk(it, it.birthdays, LocalDate.now(), lunar) })
            }
        }
    }

    /**
     * Name and purpose are cut to 30 characters, dose and spec to 20, and note to MED_NOTE_MAX;
     * longer input is truncated without warning.
     */
    fun setName(v: String) { _ui.value = _ui.value.copy(name = v.take(30)) }
    fun setPurpose(v: String) { _ui.value = _ui.value.copy(purpose = v.take(30)) }
    fun setDose(v: String) { _ui.value = _ui.value.copy(dose = v.take(20)) }
    fun setSpec(v: String) { _ui.value = _ui.value.copy(spec = v.take(20)) }
    fun setNote(v: String) { _ui.value = _ui.value.copy(note = v.take(MED_NOTE_MAX)) }
    fun setUsage(u: MedUsage?) {
        // Choosing as-needed discards any chosen times; other usages keep them.
        _ui.value = _ui.value.copy(usage = u, times = if (u == MedUsage.AS_NEEDED) emptyList() else _ui.value.times)
    }

    fun setCourseDaysText(v: String) {
        // Keeps only digits, at most three of them, so "1a2" becomes "12" and "1000" becomes
        // "100"; canSave still rejects "999".
        _ui.value = _ui.value.copy(courseDaysText = v.filter(Char::isDigit).take(3))
    }

    fun setCoursePending(v: Boolean) { _ui.value = _ui.value.copy(coursePending = v) }
    fun setRefillDate(d: LocalDate?) { _ui.value = _ui.value.copy(refillDate = d) }
    fun setStartDate(d: LocalDate) { _ui.value = _ui.value.copy(startDate = d) }
    /**
     * The list stays sorted after each add, e.g. adding 480 to [720] gives [480, 720]; duplicates
     * and adds past the cap are ignored.
     */
    fun addTime(minute: Int) {
        val cur = _ui.value.times
        // 最多 4 个服药时间，且不重复
        if (minute !in cur && cur.size < MED_TIMES_MAX) _ui.value = _ui.value.copy(times = (cur + minute).sorted())
    }
    fun removeTime(minute: Int) { _ui.value = _ui.value.copy(times = _ui.value.times - minute) }
    fun setMeal(m: MedMeal?) { _ui.value = _ui.value.copy(meal = m) }

    fun markStopped() {
        // Does nothing for a new medication, which has no medId.
        val id = _ui.value.medId ?: return
        viewModelScope.launch {
            if (medicationRepository.markStopped(id, LocalDate.now()) is FamilyResult.Failure) {
                _ui.value = _ui.value.copy(error = "操作失败，请重试")
            } else _ui.value = _ui.value.copy(existing = medicationRepository.get(id))
        }
    }

    fun clearStopped() {
        val id = _ui.value.medId ?: return
        viewModelScope.launch {
            // Same flow as markStopped: refetch existing on success, show a generic error on
            // failure.
            if (medicationRepository.clearStopped(id) is FamilyResult.Failure) {
                _ui.value = _ui.value.copy(error = "操作失败，请重试")
            } else _ui.value = _ui.value.copy(existing = medicationRepository.get(id))
        }
    }

    /**
     * Only sets the flag; nothing in this class clears it.
     */
    fun showCourseEndedHint() { _ui.value = _ui.value.copy(courseEndedHint = true) }

    /** 保存入口：需要长期用药确认时先弹确认，否则直接保存。 */
    fun save() {
        val st = _ui.value
        // Ignores repeated taps while saving or after success, before loading finishes, and
        // whenever canSave is false.
        if (st.saving || st.saved || !st.loaded || !st.canSave) return
        // MedSchedule compares the stored usage with the new one; a new medication passes null as
        // the old usage.
        if (MedSchedule.needsLongTermConfirm(st.existing?.usage, st.usage)) {
            _ui.value = st.copy(confirmLongTerm = true)
        } else {
            doSave()
        }
    }

    /**
     * Clears the flag and saves without re-checking the guards in save.
     */
    fun confirmLongTermSave() {
        _ui.value = _ui.value.copy(confirmLongTerm = false)
        doSave()
    }

    fun dismissLongTermConfirm() { _ui.value = _ui.value.copy(confirmLongTerm = false) }

    private fun doSave() {
        val st = _ui.value
        // usage is non-null once canSave has passed, so this return only covers direct calls.
        val usage = st.usage ?: return
        // Course days are sent only for a non-pending short course, e.g. text "14" becomes 14;
        // pending or other usages send null.
        val courseDays = if (usage == MedUsage.SHORT_COURSE && !st.coursePending) {
            st.courseDaysText.trim().toIntOrNull()
        } else {
            null
        }
        // saving is set before launching so that a second save call returns early at the guard.
        _ui.value = st.copy(saving = true)
        viewModelScope.launch {
            try {
                // Blank optional texts become null. The refill date is kept only for long-term
                // use, and times are dropped for as-needed use, matching setUsage.
                val medDraft = MedicationDraft(
                    id = st.medId,
                    personId = st.personId,
                    name = st.name,
                    dose = st.dose.ifBlank { null },
                    spec = st.spec.ifBlank { null },
                    meal = st.meal,
                    usage = usage,
                    courseDays = courseDays,
                    startEpochDay = st.startDate.toEpochDay(),
                    purpose = st.purpose.ifBlank { null },
                    note = st.note.ifBlank { null },
                    refillEpochDay = if (usage == MedUsage.LONG_TERM) {
                        st.refillDate?.toEpochDay()
                    } else {
                        null
                    },
                    times = if (usage == MedUsage.AS_NEEDED) emptyList() else st.times,
                )
                // On Failure, saved stays false, so the user can retry after seeing the
                // repository's message.
                when (val res = medicationRepository.save(medDraft)) {
                    is FamilyResult.Success -> _ui.value = _ui.value.copy(saved = true, error = null)
                    is FamilyResult.Failure -> _ui.value = _ui.value.copy(error = res.error.message)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not reported as a save failure.
                throw e
            } catch (e: Exception) {
                _ui.value = _ui.value.copy(error = "保存失败，请重试")
            } finally {
                // Runs after success, failure and cancellation, so saving is always reset.
                _ui.value = _ui.value.copy(saving = false)
            }
        }
    }

    fun delete() {
        val id = _ui.value.medId ?: return
        viewModelScope.launch {
            // On success, deleted is set for the screen to act on.
            if (medicationRepository.delete(id) is FamilyResult.Failure) {
                _ui.value = _ui.value.copy(error = "操作失败，请重试")
            } else _ui.value = _ui.value.copy(deleted = true)
        }
    }

    /**
     * Clears any error left by save, stop, clear or delete.
     */
    fun dismissError() { _ui.value = _ui.value.copy(error = null) }
}
