/*
 * Holds what the person screen shows, starting as loading with empty text fields and lists.
 */
package io.github.ixveren.jiarenxia.ui.elder

data class ElderPersonUiState(
    val loading: Boolean = true,
    val invalid: Boolean = false,
    val name: String = "",
    val label: String = "",
    val hasTitle: Boolean = false,
    val avatarPath: String? = null,
    val phones: List<ElderPhoneRow> = emptyList(),
    val birthdays: List<ElderBirthdayRow> = emptyList(),
)
