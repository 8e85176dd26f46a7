/*
 * Groups the handlers a task edit form calls when the user changes a field, saves, deletes or
 * dismisses an error, with every handler defaulting to a no-op so callers pass only those they
 * need.
 */
package io.github.ixveren.jiarenxia.ui.task

import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import java.time.LocalDate

/**
 * As a data class, equality compares each lambda, so two instances built with fresh lambdas are
 * unequal even when they behave the same.
 */
data class TaskEditCallbacks(
    val onKind: (TaskKind) -> Unit = {},
    val onPerson: (String?) -> Unit = {},
    val onTitle: (String) -> Unit = {},
    val onDate: (LocalDate) -> Unit = {},
    val onRepeat: (TaskRepeat) -> Unit = {},
    val onOffset: (Int) -> Unit = {},
    val onRemindMinutes: (Int?) -> Unit = {},
    val onAmount: (String) -> Unit = {},
    val onNote: (String) -> Unit = {},
    val onEnabled: (Boolean) -> Unit = {},
    val onSave: () -> Unit = {},
    val onDelete: () -> Unit = {},
    val onDismissError: () -> Unit = {}
)
