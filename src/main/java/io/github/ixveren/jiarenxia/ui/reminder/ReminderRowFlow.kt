package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.domain.FamilyOverview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each task list of [upstream] to the reminder UI state paired with the
 * family overview.
 */
class ReminderRowFlow(
    private val upstream: Flow<List<FamilyTask>>,
    private val state: ReminderUiState,
    private val overview: FamilyOverview?,
    private val titles: Map<String, String>,
    private val names: Map<String, String>,
) : Flow<Pair<ReminderUiState, FamilyOverview?>> {

    /**
     * Each collect wraps a new collector around upstream. State, overview and the label maps stay
     * fixed at construction, so different values need a new flow.
     */
    override suspend fun collect(collector: FlowCollector<Pair<ReminderUiState, FamilyOverview?>>) {
        upstream.collect(ReminderRowCollector(collector, state, overview, titles, names))
    }
}
