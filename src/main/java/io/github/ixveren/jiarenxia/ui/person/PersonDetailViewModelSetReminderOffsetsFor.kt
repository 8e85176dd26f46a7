package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.data.FamilyResult
import kotlinx.coroutines.flow.update

/**
 * Saves the reminder offsets for one important-date type on the date holder's record, picked the
 * same way as for enabling reminders, and shows any repository failure as the UI error message.
 */
internal suspend fun PersonDetailViewModel.setReminderOffsetsFor(
    type: ImportantDateType,
    offsets: Set<Int>,
) {
    // Couple-shared dates are stored on the person who holds the date entry
    val holder = if (type.isCoupleShared) {
        // With no loaded couple date for this type, or none with a person, the offsets are saved
        // on this person.
        _ui.value.coupleDates[type]?.person?.id ?: personId
    } else {
        personId
    }
    val r = repository.setReminderOffsets(holder, offsets, type)
    if (r is FamilyResult.Failure) {
        _ui.update { it.copy(error = r.error.message) }
    }
}
