/*
 * Holds the whole medication edit form as one immutable snapshot, which the view model replaces
 * with a copy on every edit. It carries the loaded record, the form inputs, dialog and progress
 * flags, and the outcome flags the screen reacts to. canSave is derived from these fields rather
 * than stored.
 */
package io.github.ixveren.jiarenxia.ui.med

import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.domain.ask.AskText
import java.time.LocalDate

data class MedEditUiState(
    val medId: String? = null,
    val personId: String = "",
    val existing: Medication? = null,
    val loaded: Boolean = false,
    val name: String = "",
    val purpose: String = "",
    /** 单次剂量，空表示未填。 */
    val dose: String = "",
    /** 规格，空表示未填。 */
    val spec: String = "",
    val usage: MedUsage? = null,
    val courseDaysText: String = "",
    val coursePending: Boolean = false,
    val refillDate: LocalDate? = null,
    val startDate: LocalDate = LocalDate.now(),
    val times: List<Int> = emptyList(),
    val meal: MedMeal? = null,
    val note: String = "",
    val courseEndedHint: Boolean = false,
    val confirmLongTerm: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    val saved: Boolean = false,
    val deleted: Boolean = false,
    val askPerson: AskText.PersonAsk? = null,
) {
    /**
     * Needs a non-blank name and a chosen usage. A short course also needs either the pending flag
     * or a day count from 1 to 365, so "", "0" and "400" block saving while " 7 " passes after
     * trimming.
     */
    val canSave: Boolean
        get() =
            name.isNotBlank() && usage != null && (usage != MedUsage.SHORT_COURSE || coursePending || (courseDaysText.trim().toIntOrNull()?.let { it in 1..365 } ?: false))
}
