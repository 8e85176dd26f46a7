package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.reminder.TaskSchedule

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each task list into rows, splits the pending ones into overdue,
 * next-30-days and later groups, sorts the done ones by last completion, and
 * emits the updated [ReminderUiState] together with the overview.
 */
class ReminderRowCollector(
    private val downstream: FlowCollector<Pair<ReminderUiState, FamilyOverview?>>,
    private val state: ReminderUiState,
    private val overview: FamilyOverview?,
    private val titles: Map<String, String>,
    private val names: Map<String, String>,
) : FlowCollector<List<FamilyTask>> {

    override suspend fun emit(value: List<FamilyTask>) {
        // Read once per emitted list so every group is split against the same day.
        val today = LocalDate.now()
        val mapped = value.map { task ->
            TaskRow(
                task = task,
                dueDate = TaskSchedule.dueDate(task),
                daysUntil = TaskSchedule.daysUntil(task, today),
                // The overview's own person is labelled "我"; others by title, then by name.
                personLabel = task.personId?.let { id ->
                    if (id == overview?.self?.person?.id) "我" else titles[id] ?: names[id]
                },
            )
        }
        // Sorting before filtering keeps each pending group in ascending due-date order.
        val sorted = mapped.sortedBy { it.dueDate }
        val pending = sorted.filter { !it.task.done }
        // A due date equal to today counts as overdue, and exactly 30 days ahead still counts as
        // this month. For example, with today as Jan 1, Jan 31 goes to thisMonth and Feb 1 goes to
        // later.
        val next = state.copy(
            tasksToday = pending.filter { it.dueDate <= today },
            tasksNext30 = pending.filter { it.dueDate > today && it.dueDate <= today.plusDays(30) },
            tasksLater = pending.filter { it.dueDate > today.plusDays(30) },
            tasksDone = sorted.filter { it.task.done }.sortedByDescending { it.task.lastDoneDate },
        )
        downstream.emit(next to overview)
    }
}
