/*
 * Combines a query flow with the family overview stream so any change to either re-filters all
 * people into a new SearchUiState.
 */
package io.github.ixveren.jiarenxia.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonSearch

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class SearchViewModel @Inject constructor(
    observeOverview: ObserveFamilyOverview,
) : ViewModel() {

    private val query = MutableStateFlow("")

    /**
     * Collection stops five seconds after the last subscriber leaves; before the first emission,
     * collectors see an empty state.
     */
    val ui: StateFlow<SearchUiState> = combine(query, observeOverview()) { q, overview ->
        val all = overview?.byId?.values?.toList().orEmpty()
        SearchUiState(query = q, results = PersonSearch.filter(all, q))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SearchUiState())

    fun onQuery(q: String) { query.value = q }
}
