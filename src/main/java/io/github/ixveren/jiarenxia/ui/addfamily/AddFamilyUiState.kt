/*
 * Holds the add-family screen's loading flag and its quick-add entries.
 */
package io.github.ixveren.jiarenxia.ui.addfamily

data class AddFamilyUiState(
    val loading: Boolean = true,
    val entries: List<QuickEntry> = emptyList(),
)
