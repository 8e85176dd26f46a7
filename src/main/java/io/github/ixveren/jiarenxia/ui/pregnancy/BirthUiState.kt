/*
 * Immutable state for the birth-recording screen, replaced through copy by BirthViewModel. done
 * stays null until recordBirth succeeds, and pickingKey holds the key of the baby draft whose
 * existing-person picker is open.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import io.github.ixveren.jiarenxia.domain.PersonPickItem

data class BirthUiState(
    val loading: Boolean = true,
    val append: Boolean = false,
    val babies: List<BirthBabyDraft> = emptyList(),
    val momId: String? = null,
    val momName: String = "",
    val spouseId: String? = null,
    val spouseLabel: String? = null,
    val spouseIsFather: Boolean = true,
    val spouseChecked: Boolean = false,
    val pickingKey: Int? = null,
    val pickerItems: List<PersonPickItem> = emptyList(),
    val submitting: Boolean = false,
    val done: List<DoneBaby>? = null,
    val checklistId: String? = null,
    val kinLines: List<String> = emptyList(),
    val error: String? = null,
)
