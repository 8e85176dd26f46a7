/*
 * Builds the medication-doctor screen state for one person by merging four repository flows into a
 * single MedDoctorUiState. The person id comes from saved navigation state, and the combined flow
 * is collected in viewModelScope for as long as the ViewModel lives. Each upstream change
 * recomputes the name, the age text and the active medication list together.
 */
package io.github.ixveren.jiarenxia.ui.med

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.domain.AgeMath
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MedDoctorViewModel @Inject constructor(
    savedState: SavedStateHandle,
    repository: FamilyRepository,
    medicationRepository: MedicationRepository,
    observeOverview: ObserveFamilyOverview,
    lunar: LunarCalendar,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when "personId" is absent, so construction fails
     * rather than observing a null id.
     */
    private val personId: String = checkNotNull(savedState["personId"])

    private val _ui = MutableStateFlow(MedDoctorUiState())
    val ui: StateFlow<MedDoctorUiState> = _ui

    init {
        viewModelScope.launch {
            // combine emits only after all four flows have emitted once, so loading stays true
            // until then; afterwards any single change rebuilds the whole state.
            combine(
                repository.observePersonDetail(personId),
                medicationRepository.observeForPerson(personId),
                observeOverview(),
                repository.observeDateEntries(),
            ) { detail, meds, overview, dates ->
                val person = detail?.person
                val ageText = if (detail != null && person != null) {
                    // Birthdays from the overview entry win; the detail's own birthday map values
                    // are used only when the overview or this id's entry is null.
                    val birthdays = overview?.byId?.get(personId)?.birthdays
                        ?: detail.birthdays.values.map { it.value }
                    // Takes the first death-anniversary entry for this person, or null if none
                    // exists.
                    val deathDate = dates.firstOrNull {
                        it.type == ImportantDateType.DEATH_ANNIVERSARY && it.person.id == personId
                    }?.date
                    AgeMath.ageText(
                        birthdays = birthdays,
                        livingStatus = person.livingStatus,
                        death = deathDate,
                        today = LocalDate.now(),
                        lunar = lunar,
                    )
                } else {
                    // Without a detail or person, ageText is null and personName falls back to
                    // empty.
                    null
                }
                MedDoctorUiState(
                    loading = false,
                    personName = person?.name ?: "",
                    ageText = ageText,
                    medications = meds.filter { it.stoppedEpochDay == null },
                )
            }.collect { _ui.value = it }
        }
    }
}
