/*
 * Turns a checklist's live data into screen state and runs the edits made on it.
 * buildPostnatalCards is a pure function that splits the items into per-baby cards and one mother
 * card, looking up names and birth dates through the passed lambdas. ChecklistViewModel reads its
 * checklist id from saved state and combines the checklist, task and family-overview flows into
 * one ChecklistUiState, exposed as ui. Each edit launches a repository call in viewModelScope and
 * writes any failure to error.
 */
package io.github.ixveren.jiarenxia.ui.checklist

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.model.ChecklistItem
import io.github.ixveren.jiarenxia.data.ChecklistRepository
import io.github.ixveren.jiarenxia.data.ChecklistWithItemsModel
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import java.time.LocalDate
import javax.inject.Inject
import kotlin.comparisons.compareBy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Only items in the "宝宝" and "妈妈" groups are kept, so items of other groups appear on no card. For
 * example, items for baby p1, items for baby p2 and two mother items give three cards: p1 and p2
 * in sorted order, then the mother card.
 */
fun buildPostnatalCards(
    model: ChecklistWithItemsModel,
    personName: (String) -> String?,
    birthDate: (String) -> LocalDate?,
): List<PostnatalCard> {
    val babyItems = model.items.filter { it.groupName == "宝宝" }
    // Baby items with a null personId share one card keyed "?" and titled "宝宝". A personId whose
    // name lookup returns null also gets the title "宝宝".
    val babyCards = babyItems
        .groupBy { it.personId }
        .map { (personId, items) ->
            PostnatalCard(
                key = personId ?: "?",
                title = personId?.let { personName(it) } ?: "宝宝",
                groupName = "宝宝",
                personId = personId,
                items = items,
            )
        }
        // Babies with a known birth date first, ordered by date, then by title.
        .sortedWith(compareBy({ birthDate(it.personId.orEmpty()) == null }, { birthDate(it.personId.orEmpty()) }, { it.title }))
    val momItems = model.items.filter { it.groupName == "妈妈" }
    // takeIf yields null for an empty list, so then no mother card is made. The card's personId
    // comes from the checklist, not from its items.
    val momCard = momItems.takeIf { it.isNotEmpty() }?.let {
        PostnatalCard(
            key = "mom",
            title = "妈妈",
            groupName = "妈妈",
            personId = model.checklist.personId,
            items = it,
        )
    }
    // The mother card, when present, is always last.
    return babyCards + listOfNotNull(momCard)
}

/** 一份清单的实时详情；所有变更 fire-and-forget，错误写入 _ui.error。 */
@HiltViewModel
class ChecklistViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ChecklistRepository,
    private val taskRepository: FamilyTaskRepository,
    observeOverview: ObserveFamilyOverview,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the navigation argument is missing, so the
     * view model cannot be built without a checklist id.
     */
    private val checklistId: String = checkNotNull(savedStateHandle["checklistId"])

    private val _ui = MutableStateFlow(ChecklistUiState())
    val ui: StateFlow<ChecklistUiState> = _ui

    init {
        viewModelScope.launch {
            // combine emits only after all three flows have emitted at least once, so until then
            // ui keeps its default loading = true.
            combine(
                repository.observe(checklistId),
                taskRepository.observeTasks(),
                observeOverview(),
            ) { model, tasks, overview ->
                val byId = overview?.byId.orEmpty()
                // Each emission replaces the whole state except error, notice and deleted, which
                // are kept from the current state. The birthDates map keeps only complete solar
                // birthdays that convert to a date. today is read per emission, not refreshed on
                // its own.
                ChecklistUiState(
                    loading = false,
                    model = model,
                    tasks = tasks.associateBy { it.id },
                    personNames = byId.mapValues { it.value.person.name },
                    personTitles = byId.mapValues { it.value.displayTitle },
                    selfId = overview?.self?.person?.id,
                    birthDates = byId
                        .mapValues { it.value.solarBirthday?.takeIf { d -> d.isComplete }?.toLocalDateOrNull() }
                        .filterValues { it != null }
                        .mapValues { checkNotNull(it.value) },
                    today = LocalDate.now(),
                )
            }.collect { s -> _ui.update { s.copy(error = it.error, notice = it.notice, deleted = it.deleted) } }
        }
    }

    /** 切该项的勾选状态。 */
    fun setChecked(itemId: String, checked: Boolean) {
        // A success writes nothing to _ui; the checked state shown comes only from the
        // repository.observe flow.
        viewModelScope.launch {
            val r = repository.setChecked(itemId, checked)
            if (r is FamilyResult.Failure) _ui.update { it.copy(error = r.error.message) }
        }
    }

    fun addItem(groupName: String, title: String, personId: String?) {
        viewModelScope.launch {
            val r = repository.addItem(checklistId, groupName, title, personId)
            if (r is FamilyResult.Failure) _ui.update { it.copy(error = r.error.message) }
        }
    }

    /** 给一项设定/修改跟进日期（同时把任务标题定为「谁的事」）。 */
    fun setTaskDate(item: ChecklistItem, date: LocalDate) {
        viewModelScope.launch {
            val st = _ui.value
            val pid = item.personId
            // Names are read from _ui.value at call time, and before the first emission those maps
            // are empty. Example with title "T": a "宝宝" item for p1 named "X" gives "X的T", or
            // "T的T" if the name is unknown. A "妈妈" item for selfId gives "我的T". Another mother
            // uses her display title, then her name, and otherwise gives "的T".
            val title = when {
                pid == null -> item.title
                item.groupName == "宝宝" -> "${st.personNames[pid] ?: item.title}的${item.title}"
                item.groupName == "妈妈" ->
                    if (pid == st.selfId) "我的${item.title}"
                    else "${st.personTitles[pid] ?: st.personNames[pid].orEmpty()}的${item.title}"
                else -> item.title
            }
            // The person id is passed on unchanged and may be null.
            val r = repository.setItemTask(item.id, pid, title, date)
            if (r is FamilyResult.Failure) _ui.update { it.copy(error = r.error.message) }
        }
    }

    fun renameItem(itemId: String, title: String) {
        viewModelScope.launch {
            val r = repository.renameItem(itemId, title)
            if (r is FamilyResult.Failure) _ui.update { it.copy(error = r.error.message) }
        }
    }

    fun deleteItem(item: ChecklistItem) {
        viewModelScope.launch {
            // Only a successful delete sets a notice quoting the removed item's title.
            when (val r = repository.deleteItem(item.id)) {
                is FamilyResult.Success -> _ui.update { it.copy(notice = "已删除「${item.title}」") }
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
            }
        }
    }

    fun deleteChecklist() {
        viewModelScope.launch {
            // deleted is set only after a successful delete.
            when (val r = repository.deleteChecklist(checklistId)) {
                is FamilyResult.Success -> _ui.update { it.copy(deleted = true) }
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
            }
        }
    }

    /**
     * The screen calls these after showing a message. Because each emission copies notice and
     * error forward, a message stays until it is cleared here.
     */
    fun onNoticeShown() = _ui.update { it.copy(notice = null) }
    fun onErrorShown() = _ui.update { it.copy(error = null) }
}
