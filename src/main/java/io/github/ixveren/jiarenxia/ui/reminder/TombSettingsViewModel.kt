/*
 * Exposes the tomb-reminder settings to the screen as one state flow and writes the user's changes
 * back to the settings repository. Four settings flows are merged, then joined with the family
 * overview so that mourners come from TombCalendar. The screen starts from a default
 * TombSettingsUi, and the flow stays active for five seconds after the last subscriber leaves.
 * Each setter writes from a coroutine in viewModelScope.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.tomb.TombCalendar
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TombSettingsViewModel @Inject constructor(
    private val settings: SettingsRepository,
    private val observeOverview: ObserveFamilyOverview,
) : ViewModel() {

    /**
     * combine emits only after every source has emitted, so until then subscribers see the default
     * state.
     */
    val ui: StateFlow<TombSettingsUi> = combine(
        settings.tombDays,
        settings.tombZhongyuanDay,
        settings.tombExcludedPersonIds,
        settings.tombIncludedPersonIds,
    ) { d, z, e, i ->
        TombSettingsUi(d, z, e, i)
    }.combine(observeOverview()) { st, ov ->
        st.copy(mourners = TombCalendar.mourners(ov))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TombSettingsUi())

    fun setDayEnabled(day: TombDay, on: Boolean) {
        viewModelScope.launch {
            // Reads the stored days once, then adds the day when on is true and removes it
            // otherwise, saving the result.
            val cur = settings.tombDays.first()
            val next = if (on) cur + day else cur - day
            settings.setTombDays(next)
        }
    }

    fun setZhongyuanDay(day: Int) {
        viewModelScope.launch { settings.setTombZhongyuanDay(day) }
    }

    fun setPersonTomb(on: Boolean, personId: String) {
        // The arguments are passed in the opposite order from this method's own parameters.
        viewModelScope.launch { settings.setTombMournerOn(personId, on) }
    }
}
