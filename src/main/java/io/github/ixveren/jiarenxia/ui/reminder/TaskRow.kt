/*
 * Holds one task with the due date, days left and person label that ReminderRowCollector computes
 * for it.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.core.model.FamilyTask

import java.time.LocalDate

/**
 * personLabel is null when the task has no person or neither map has that person.
 */
data class TaskRow(
    val task: FamilyTask,
    val dueDate: LocalDate,
    val daysUntil: Int,
    val personLabel: String?,
)
