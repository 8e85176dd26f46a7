package io.github.ixveren.jiarenxia.ui.task

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.MoneyText
import io.github.ixveren.jiarenxia.core.model.SharedTaskText
import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.TaskDraft
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonPickList
import io.github.ixveren.jiarenxia.reminder.TaskTemplates
import java.time.LocalDate
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TaskEditViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val taskRepository: FamilyTaskRepository,
    private val repository: FamilyRepository,
    private val observeOverview: ObserveFamilyOverview,
) : ViewModel() {

    private val _ui = MutableStateFlow(TaskEditUiState())
    val ui: StateFlow<TaskEditUiState> = _ui

    init {
        // An empty argument counts as absent.
        val taskId = savedState.get<String>("taskId")?.takeIf { it.isNotEmpty() }
        val kindName = savedState.get<String>("kind")?.takeIf { it.isNotEmpty() }
        val personId = savedState.get<String>("personId")?.takeIf { it.isNotEmpty() }
        val pregnancyId = savedState.get<String>("pregnancyId")?.takeIf { it.isNotEmpty() }
        val shared = savedState.get<String>("shared")?.takeIf { it.isNotEmpty() }

        viewModelScope.launch {
            // Takes one snapshot of the overview, so the person options are not refreshed later.
            val overview = observeOverview().first()
            val options = PersonPickList.build(overview)
            // A taskId that finds no task falls through to the new-task branch.
            val existing: FamilyTask? = taskId?.let { taskRepository.getTask(it) }
            if (existing != null) {
                _ui.value = TaskEditUiState(
                    taskId = existing.id,
                    kind = existing.kind,
                    personId = existing.personId,
                    pregnancyId = existing.pregnancyId,
                    title = existing.title,
                    titleEdited = true,
                    anchorDate = existing.anchorDate,
                    repeat = existing.repeat,
                    offsets = existing.offsets,
                    remindMinutes = existing.remindMinutes,
                    amountText = existing.amountFen?.let { MoneyText.formatYuanInput(it) }.orEmpty(),
                    note = existing.note.orEmpty(),
                    enabled = existing.enabled,
                    lastDoneDate = existing.lastDoneDate,
                    persons = options,
                )
            } else {
                // 孕期产检：归属孕期 + 不重复 + 提前1天/当天
                val isPrenatal = pregnancyId != null
                // A pregnancy id forces CHECKUP whatever kind was passed. An unknown or missing
                // kind name falls back to CUSTOM.
                val kind = when {
                    isPrenatal -> TaskKind.CHECKUP
                    else -> kindName
                        ?.let { runCatching { TaskKind.valueOf(it) }.getOrNull() }
                        ?: TaskKind.CUSTOM
                }
                val tpl = TaskTemplates.of(kind)
                // shared 解析（仅新建）
                val parsed = shared?.let { SharedTaskText.parse(it, LocalDate.now()) }
                val prenatalTitle = if (isPrenatal) {
                    val po = personId?.let { overview?.byId?.get(it) }
                    val name = po?.displayTitle?.takeIf { it.isNotEmpty() } ?: po?.person?.name
                    TaskTemplates.prenatalTitle(name, personId != null && personId == overview?.self?.person?.id)
                } else null
                // Title precedence is parsed shared text, then the prenatal title, then the kind
                // default.
                val title = parsed?.title ?: prenatalTitle
                    ?: defaultTitle(kind, personId, overview)
                _ui.value = TaskEditUiState(
                    kind = kind, personId = personId, pregnancyId = pregnancyId,
                    title = title,
                    titleEdited = parsed != null || isPrenatal,
                    anchorDate = parsed?.anchorDate ?: LocalDate.now(),
                    repeat = if (isPrenatal) TaskRepeat.NONE else tpl.repeat,
                    offsets = if (isPrenatal) setOf(1, 0) else tpl.offsets,
                    remindMinutes = parsed?.remindMinutes,
                    note = parsed?.note.orEmpty(),
                    persons = options,
                )
            }
        }
    }

    private fun defaultTitle(kind: TaskKind, personId: String?, overview: FamilyOverview?): String {
        val po = personId?.let { overview?.byId?.get(it) }
        return TaskTemplates.defaultTitle(
            kind = kind,
            personName = po?.person?.name,
            personTitle = po?.displayTitle?.takeIf { it.isNotEmpty() },
            isSelf = po != null && personId == overview?.self?.person?.id,
        )
    }

    private fun refreshTitle(kind: TaskKind, personId: String?) {
        // Once the title is edited it is never replaced. Existing tasks, shared-text drafts and
        // prenatal drafts start with titleEdited true, so they are never retitled.
        if (_ui.value.titleEdited) return
        viewModelScope.launch {
            val overview = observeOverview().first()
            _ui.value = _ui.value.copy(title = defaultTitle(kind, personId, overview))
        }
    }

    fun setKind(kind: TaskKind) {
        val tpl = TaskTemplates.of(kind)
        // Switching kind replaces repeat and offsets with the template's, dropping any the user
        // chose.
        _ui.value = _ui.value.copy(kind = kind, repeat = tpl.repeat, offsets = tpl.offsets)
        refreshTitle(kind, _ui.value.personId)
    }

    fun setPerson(personId: String?) {
        _ui.value = _ui.value.copy(personId = personId)
        refreshTitle(_ui.value.kind, personId)
    }

    fun setTitle(v: String) { _ui.value = _ui.value.copy(title = v, titleEdited = true) }
    fun setDate(d: LocalDate) { _ui.value = _ui.value.copy(anchorDate = d) }
    fun setRepeat(r: TaskRepeat) { _ui.value = _ui.value.copy(repeat = r) }
    fun toggleOffset(d: Int) {
        val cur = _ui.value.offsets
        _ui.value = _ui.value.copy(offsets = if (d in cur) cur - d else cur + d)
    }
    fun setRemindMinutes(v: Int?) { _ui.value = _ui.value.copy(remindMinutes = v) }
    /**
     * Keeps only digits and dots. Whether the number is well formed is checked by MoneyText.parse
     * in save().
     */
    fun setAmount(v: String) { _ui.value = _ui.value.copy(amountText = v.filter { it.isDigit() || it == '.' }) }
    fun setNote(v: String) { _ui.value = _ui.value.copy(note = v.take(200)) }
    fun setEnabled(v: Boolean) { _ui.value = _ui.value.copy(enabled = v) }

    fun save() {
        val st = _ui.value
        // One save at a time, and none after a successful save.
        if (st.saving || st.saved) return
        // A blank amount saves as no amount. An unparsable one stops the save with an error.
        val amountFen = when (val r = MoneyText.parse(st.amountText)) {
            MoneyText.Result.Empty -> null
            MoneyText.Result.Invalid -> {
                _ui.value = st.copy(error = "金额不正确")
                return
            }
            is MoneyText.Result.Fen -> r.value
        }
        // toggleOffset can remove every offset, and a task with no reminder offset is rejected
        // here.
        if (st.offsets.isEmpty()) {
            _ui.value = st.copy(error = "提醒时间无效")
            return
        }
        // Set before launching, so a second tap on save is rejected by the guard above before the
        // first save finishes.
        _ui.value = st.copy(saving = true)
        viewModelScope.launch {
            try {
                val result = taskRepository.save(
                    TaskDraft(
                        id = st.taskId,
                        personId = st.personId,
                        kind = st.kind,
                        title = st.title,
                        anchorDate = st.anchorDate,
                        repeat = st.repeat,
                        amountFen = amountFen,
                        note = st.note,
                        enabled = st.enabled,
                        offsets = st.offsets,
                        remindMinutes = st.remindMinutes,
                        pregnancyId = st.pregnancyId,
                    ),
                )
                when (result) {
                    is FamilyResult.Success -> {
                        // Copies the current state, not st, so edits made while saving stay on
                        // screen, though this save used st.
                        _ui.value = _ui.value.copy(error = null, saved = true)
                    }
                    is FamilyResult.Failure -> {
                        _ui.value = _ui.value.copy(error = result.error.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _ui.value = _ui.value.copy(error = "保存失败，请重试")
            } finally {
                // Runs on success, failure and cancellation. After success, saved stays true, so
                // save() keeps returning early.
                _ui.value = _ui.value.copy(saving = false)
            }
        }
    }

    fun delete() {
        // Does nothing for a task that has not been saved yet.
        val id = _ui.value.taskId ?: return
        viewModelScope.launch {
            taskRepository.delete(id)
            _ui.value = _ui.value.copy(deleted = true)
        }
    }

    fun dismissError() { _ui.value = _ui.value.copy(error = null) }
}
