/*
 * Builds the read-only state for the elder-mode home screen by merging family, date, tomb-reminder
 * and medication data into one ElderUiState. Five tomb settings are first folded into one snapshot
 * flow. That snapshot joins four repository and overview flows in a single combine, which rebuilds
 * the whole state whenever any of them emits. The result is shared as a StateFlow that stays
 * active for five seconds after the last collector leaves. The only action that writes is
 * exitElderMode, which clears the elder-mode setting.
 */
package io.github.ixveren.jiarenxia.ui.elder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.data.BirthdayEntry
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.MedicationRepository
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.AffairTimeline
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.elder.ElderHome
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.med.MedOnTime
import io.github.ixveren.jiarenxia.domain.tomb.TombCalendar
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.domain.tomb.TombPrefs
import io.github.ixveren.jiarenxia.reminder.UpcomingBirthdays
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 长辈模式首页的只读数据源。
 *
 * 生日用 [UpcomingBirthdays.build]，祭祀用 [TombCalendar.events]，周年/日子用
 * [AffairTimeline.dateRows]，与标准首页复用同一批函数。
 *
 * 只读：唯一可写动作是 [exitElderMode]。
 */
@HiltViewModel
class ElderViewModel @Inject constructor(
    private val repository: FamilyRepository,
    private val settings: SettingsRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val lunar: LunarCalendar,
    private val medicationRepository: MedicationRepository,
) : ViewModel() {

    /**
     * Folding the five tomb settings into one snapshot lets the outer combine treat them as a
     * single input, and a change to any of them re-emits the snapshot.
     */
    private val tombPrefs: Flow<TombPrefSnapshot> =
        combine(
            settings.tombRemindersEnabled,
            settings.tombDays,
            settings.tombZhongyuanDay,
            settings.tombExcludedPersonIds,
            settings.tombIncludedPersonIds,
        ) { enabled, days, zhongyuanDay, excludedIds, includedIds ->
            TombPrefSnapshot(enabled, days, zhongyuanDay, excludedIds, includedIds)
        }

    /**
     * The indices in values follow the order of the flows listed here, so reordering or inserting
     * a flow means updating every cast below.
     */
    val ui: StateFlow<ElderUiState> = combine(
        repository.observeBirthdayEntries(),
        observeOverview(),
        repository.observeDefaultNumbers(),
        tombPrefs,
        medicationRepository.observeAll(),
    ) { values: Array<Any?> ->
        @Suppress("UNCHECKED_CAST")
        val birthdayEntries = values[0] as List<BirthdayEntry>
        // A null overview is allowed, and every later use either null-checks it or passes it on as
        // nullable.
        val overview = values[1] as FamilyOverview?
        @Suppress("UNCHECKED_CAST")
        val numbers = values[2] as Map<String, String>
        val tomb = values[3] as TombPrefSnapshot
        @Suppress("UNCHECKED_CAST")
        val meds = values[4] as List<Medication>

        // The date is read on each emission, so the date windows only move forward when some
        // source emits.
        val today = LocalDate.now()

        // 本人及无亲属关系者不显示称谓。
        val titlesById = overview?.byId
            ?.filterValues { fp ->
                val k = fp.result.kind
                // A missing title means the row shows no kinship title. The map is empty when there
                // is no overview or no byId.
                k != KinshipKind.UNRELATED && k != KinshipKind.SELF
            }?.mapValues { (_, fp) -> fp.displayTitle }.orEmpty()

        val birthdays = UpcomingBirthdays.build(
            entries = birthdayEntries,
            titles = titlesById,
            today = today,
            lunar = lunar,
        )
        // Date entries are fetched directly rather than observed, so edits to them show up only
        // after one of the combined flows emits again.
        val dateEntries = repository.getDateEntries()
        // The function returns a pair, and both parts are passed on together as a pair to
        // ElderHome.upcoming.
        val (dateRows, extraDateRows) = AffairTimeline.dateRows(
            dates = dateEntries,
            titles = titlesById,
            today = today,
            lunar = lunar,
            overview = overview,
        )
        // Tomb events use the same look-ahead window as birthdays, and the date entries fetched
        // above also serve as the death records.
        val tombEvents =
            if (tomb.enabled) {
                TombCalendar.events(
                    today = today,
                    windowDays = UpcomingBirthdays.WINDOW_DAYS,
                    lunar = lunar,
                    mourners = TombCalendar.mourners(overview),
                    deathEntries = dateEntries,
                    prefs = TombPrefs(
                        days = tomb.days,
                        zhongyuanDay = tomb.zhongyuanDay,
                        excludedIds = tomb.excludedIds,
                        includedIds = tomb.includedIds,
                    ),
                )
            } else {
                // With tomb reminders switched off, no tomb rows reach the upcoming list.
                emptyList()
            }

        // Without an overview this is empty, so livingIds is empty as well.
        val alive = overview?.byId.orEmpty().values
            .filter { it.person.livingStatus == LivingStatus.ALIVE }

        // Each plan slot becomes one row holding its minute value and its medications rendered as
        // text.
        val medPlan = MedOnTime.planSlots(
            meds = meds,
            selfId = overview?.self?.person?.id,
            livingIds = alive.map { it.person.id }.toSet(),
            today = today,
        ).map { ElderMedPlan(it.minute, MedOnTime.drugListText(it.meds)) }

        // Setting loading to false marks the first real emission; until it arrives, collectors see
        // the default-constructed initial state.
        ElderUiState(
            loading = false,
            headerLine = ElderHome.headerLine(today, lunar),
            medPlan = medPlan,
            upcoming = ElderHome.upcoming(birthdays, dateRows to extraDateRows, tombEvents, today),
            members = ElderHome.members(overview),
            defaultNumbers = numbers,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = ElderUiState(),
    )

    /**
     * The write runs asynchronously in viewModelScope, so the mode switch takes effect after this
     * call returns.
     */
    fun exitElderMode() {
        viewModelScope.launch { settings.setElderMode(false) }
    }

    /**
     * Being a data class, an unchanged snapshot compares equal to the previous one, which keeps
     * these preferences in a single value.
     */
    private data class TombPrefSnapshot(
        val enabled: Boolean,
        val days: Set<TombDay>,
        val zhongyuanDay: Int,
        val excludedIds: Set<String>,
        val includedIds: Set<String>,
    )
}
