/*
 * Holds the task edit form's values as one immutable snapshot, so every change yields a new copy,
 * and derives its template hint and person label from the fields.
 */
package io.github.ixveren.jiarenxia.ui.task

import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.reminder.TaskTemplates
import java.time.LocalDate

data class TaskEditUiState(
    val taskId: String? = null,
    val kind: TaskKind = TaskKind.CUSTOM,
    val personId: String? = null,
    val pregnancyId: String? = null,
    val title: String = "",
    val titleEdited: Boolean = false,
    val anchorDate: LocalDate = LocalDate.now(),
    val repeat: TaskRepeat = TaskRepeat.NONE,
    val offsets: Set<Int> = setOf(0),
    val remindMinutes: Int? = null,
    val amountText: String = "",
    val note: String = "",
    val enabled: Boolean = true,
    val lastDoneDate: LocalDate? = null,
    val persons: List<PersonPickItem> = emptyList(),
    val saving: Boolean = false,
    val error: String? = null,
    val saved: Boolean = false,
    val deleted: Boolean = false,
) {
    /**
     * Looked up from kind on each read rather than stored, so a copy with another kind shows that
     * kind's hint.
     */
    val templateHint: String get() = TaskTemplates.of(kind).hint
    /**
     * First match wins; a null personId or one absent from persons gives the whole-family fallback
     * label.
     */
    fun personLabel(): String = persons.firstOrNull { it.personId == personId }?.label ?: "全家（不关联）"
}
