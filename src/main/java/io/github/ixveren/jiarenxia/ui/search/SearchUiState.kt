/*
 * Immutable snapshot of the search screen: the typed query and matching people.
 */
package io.github.ixveren.jiarenxia.ui.search

import io.github.ixveren.jiarenxia.domain.PersonOverview

data class SearchUiState(
    val query: String = "",
    val results: List<PersonOverview> = emptyList(),
)
