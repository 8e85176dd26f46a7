package io.github.ixveren.jiarenxia.ui.med

import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage
import java.time.LocalDate

/** 表单字段与动作回调。 */
data class MedEditCallbacks(
    val onName: (String) -> Unit = {},
    val onPurpose: (String) -> Unit = {},
    val onDose: (String) -> Unit = {},
    val onSpec: (String) -> Unit = {},
    val onUsage: (MedUsage?) -> Unit = {},
    val onCourseDaysText: (String) -> Unit = {},
    val onCoursePending: (Boolean) -> Unit = {},
    val onRefillDate: (LocalDate?) -> Unit = {},
    val onStartDate: (LocalDate) -> Unit = {},
    val onAddTime: (Int) -> Unit = {},
    val onRemoveTime: (Int) -> Unit = {},
    val onMeal: (MedMeal?) -> Unit = {},
    val onNote: (String) -> Unit = {},
    val onMarkStopped: () -> Unit = {},
    val onClearStopped: () -> Unit = {},
    val onCourseEndedHint: () -> Unit = {},
    val onSave: () -> Unit = {},
    val onConfirmLongTerm: () -> Unit = {},
    val onDismissLongTerm: () -> Unit = {},
    val onDelete: () -> Unit = {},
    val onDismissError: () -> Unit = {}
)
