/*
 * Immutable snapshot of the reminder screen's state: loading and switch flags, birthday, date,
 * tomb and task rows split by day or time window, and lookups for default numbers and elder
 * members.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.domain.DateRow
import io.github.ixveren.jiarenxia.domain.tomb.TombEvent
import io.github.ixveren.jiarenxia.reminder.BirthdayRow

/**
 * Defaults describe the state before data arrives: loading is true, both reminder switches are on,
 * every list, map and set is empty and the guide is hidden.
 */
data class ReminderUiState(
    val loading: Boolean = true,
    val remindersEnabled: Boolean = true,
    val taskRemindersEnabled: Boolean = true,
    val today: List<BirthdayRow> = emptyList(),
    val upcoming: List<BirthdayRow> = emptyList(),
    val dateRows: List<DateRow> = emptyList(),
    val dateRowsToday: List<DateRow> = emptyList(),
    val tombToday: List<TombEvent> = emptyList(),
    val tombNext30: List<TombEvent> = emptyList(),
    /** member id → 默认号码 */
    val defaultNumbers: Map<String, String> = emptyMap(),
    /** 长辈成员 id */
    val elderIds: Set<String> = emptySet(),
    val tasksToday: List<TaskRow> = emptyList(),
    val contactDue: List<ContactDueRow> = emptyList(),
    val homeDue: List<HomeDueRow> = emptyList(),
    val tasksNext30: List<TaskRow> = emptyList(),
    val tasksLater: List<TaskRow> = emptyList(),
    val tasksDone: List<TaskRow> = emptyList(),
    val showReminderGuide: Boolean = false,
)
