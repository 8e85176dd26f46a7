/*
 * Turns each task list from the repository into a new reminder state. Each state is built from the
 * same captured base state plus the titles, names and overview carried in the stage aux.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/** stage2 → UI：随任务列表变化，结合称谓、姓名与家族概览重建界面状态。 */
internal suspend fun ReminderViewModel.emitStageState(
    collector: FlowCollector<ReminderUiState>,
    pair: Pair<ReminderUiState, ReminderViewModel.StageAux>,
) {
    val (state, aux) = pair
    val titles = aux.titles
    val names = aux.names
    val overview = aux.overview
    // The collector keeps receiving states until the task flow ends, so this call suspends for as
    // long as tasks are observed.
    collector.emitAll(
        taskRepository.observeTasks().map { tasks ->
            withTasks(state, tasks, overview, titles, names)
        },
    )
}
