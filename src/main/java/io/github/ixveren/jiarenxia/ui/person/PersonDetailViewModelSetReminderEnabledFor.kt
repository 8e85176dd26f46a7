/*
 * Turns reminders on or off for one important-date type, writing to the date holder's record for
 * couple-shared types and to this person otherwise; a failure becomes the UI error message.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.data.FamilyResult
import kotlinx.coroutines.flow.update

internal suspend fun PersonDetailViewModel.setReminderEnabledFor(
    type: ImportantDateType,
    enabled: Boolean,
) {
    // Couple-shared dates are stored on the person who holds the date entry
    val holder = if (type.isCoupleShared) {
        // Falls back to this person when no couple date of that type is loaded or it has no
        // person.
        _ui.value.coupleDates[type]?.person?.id ?: personId
    } else {
        personId
    }
    val r = repository.setReminderEnabled(holder, enabled, type)
    if (r is FamilyResult.Failure) {
        _ui.update { it.copy(error = r.error.message) }
    }
}
