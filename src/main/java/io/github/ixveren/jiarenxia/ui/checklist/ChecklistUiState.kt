/*
 * Immutable snapshot of one checklist screen: the loaded checklist, tasks keyed by id, per-person
 * names, titles and birth dates keyed by person id, plus one-shot notice, error and deletion
 * flags.
 */
package io.github.ixveren.jiarenxia.ui.checklist

import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.data.ChecklistWithItemsModel
import java.time.LocalDate

data class ChecklistUiState(
    val loading: Boolean = true,
    val model: ChecklistWithItemsModel? = null,
    val tasks: Map<String, FamilyTask> = emptyMap(),
    val personNames: Map<String, String> = emptyMap(),
    val personTitles: Map<String, String> = emptyMap(),
    val selfId: String? = null,
    val birthDates: Map<String, LocalDate> = emptyMap(),
    val today: LocalDate = LocalDate.now(),
    val notice: String? = null,
    val deleted: Boolean = false,
    val error: String? = null,
)
