/*
 * Builds the state for the home-visit settings screen by combining four flows into one
 * HomeVisitUi: the saved home plans, all contact logs, the family overview and the holiday-nudge
 * setting. The UI is rebuilt whenever any of these sources emits. Each plan becomes a row showing
 * its member names, interval label and days since the last visit. Each eligible person becomes a
 * candidate member. The write methods only launch repository or settings calls, and their results
 * reach ui through those same observed flows.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.CoreGroup
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.HomeIntervals
import io.github.ixveren.jiarenxia.data.HomeVisitRepository
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.ContactSchedule
import io.github.ixveren.jiarenxia.domain.HomeVisitSchedule
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonOverview
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** 回家集合管理：家 + 各自回家频率。 */
@HiltViewModel
class HomeVisitViewModel @Inject constructor(
    private val homeVisitRepository: HomeVisitRepository,
    private val contactRepository: ContactRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val settings: SettingsRepository,
) : ViewModel() {

    /**
     * Upstream collection stays alive for 5 seconds after the last collector leaves, so a brief
     * gap between screens does not restart it; until the first emission an empty HomeVisitUi() is
     * exposed.
     */
    val ui: StateFlow<HomeVisitUi> =
        combine(
            homeVisitRepository.observeHomes(),
            contactRepository.observeAllLogs(),
            observeOverview(), settings.homeVisitHolidayNudge
        ) { plans, logs, overview, nudge ->
            val today = LocalDate.now()
            // Results are keyed by planId so each row can look up its label and status; a plan
            // with no entry falls back to "这个家" and "还没有记录".
            val homes = HomeVisitSchedule.homes(plans, overview, logs, today).associateBy { it.planId }
            // A null overview yields no persons, so every row shows "未选择" and the candidate list
            // is empty.
            val persons = overview?.let { it.core + it.others }.orEmpty()
            HomeVisitUi(
                holidayNudge = nudge,
                homes = plans.map { plan ->
                    val memberIds = plan.memberIds.toSet()
                    // Names follow the order of persons, not memberIds, and ids with no matching
                    // person are dropped without notice.
                    val names =
                        persons.filter { it.person.id in memberIds }.map { it.label() }
                    HomeVisitRow(
                        planId = plan.id,
                        label = homes[plan.id]?.label ?: "这个家",
                        memberIds = plan.memberIds,
                        memberValue = if (names.isEmpty()) "未选择" else names.joinToString("、"),
                        intervalDays = plan.intervalDays,
                        intervalLabel = HomeIntervals.label(plan.intervalDays),
                        lastVisitText = when (val d = homes[plan.id]?.status?.daysSinceLast) {
                            // For example, daysSinceLast 3 renders "3 天前", while null covers both
                            // a home with no logs and a missing home entry.
                            null -> "还没有记录"
                            0 -> "今天"
                            else -> "$d 天前"
                        },
                    )
                },
                candidates = persons
                    .filter { ContactSchedule.eligible(it.person) }
                    .map { o ->
                        HomeVisitCandidate(
                            personId = o.person.id,
                            text = if (o.result.kind != KinshipKind.UNRELATED && o.result.kind != KinshipKind.SELF)
                                "${o.displayTitle}（${o.person.name}）" else o.person.name,
                            isParent = o.result.coreGroup == CoreGroup.PARENTS,
                        )
                    },
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeVisitUi())

    /**
     * The call returns before the write finishes, and the toggle shows the new value only after
     * the setting's flow emits it.
     */
    fun setHolidayNudge(on: Boolean) {
        viewModelScope.launch { settings.setHomeVisitHolidayNudge(on) }
    }

    fun addHome(memberIds: List<String>, intervalDays: Int) {
        viewModelScope.launch { homeVisitRepository.addHome(memberIds, intervalDays) }
    }

    fun updateMembers(id: String, memberIds: List<String>) {
        viewModelScope.launch { homeVisitRepository.updateMembers(id, memberIds) }
    }

    fun updateInterval(id: String, intervalDays: Int) {
        viewModelScope.launch { homeVisitRepository.updateInterval(id, intervalDays) }
    }

    fun deleteHome(id: String) {
        viewModelScope.launch { homeVisitRepository.deleteHome(id) }
    }
}

/**
 * Uses the same rule as the candidate text, where unrelated people and self show their plain name
 * and everyone else shows a kinship title.
 */
private fun PersonOverview.label(): String =
    if (result.kind == KinshipKind.UNRELATED || result.kind == KinshipKind.SELF) person.name else displayTitle
