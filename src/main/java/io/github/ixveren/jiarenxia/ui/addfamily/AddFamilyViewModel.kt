package io.github.ixveren.jiarenxia.ui.addfamily

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class AddFamilyViewModel @Inject constructor(observeOverview: ObserveFamilyOverview) : ViewModel() {

    /**
     * Collection keeps running 5 seconds after the last collector leaves, so a short gap doesn't
     * restart the overview.
     */
    val uiState: StateFlow<AddFamilyUiState> = observeOverview()
        .map { overview ->
            if (overview == null) {
                // A null overview still ends loading, leaving the entry list empty.
                AddFamilyUiState(loading = false)
            } else {
                AddFamilyUiState(loading = false, entries = buildQuickEntries(overview))
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(stopTimeoutMillis = 5_000),
            initialValue = AddFamilyUiState(),
        )
}
