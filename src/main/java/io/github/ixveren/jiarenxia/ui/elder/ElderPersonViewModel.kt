/*
 * Builds the state for the large-text page of one family member by combining that person's detail
 * flow from the repository with the family overview. Each time either source emits, it produces
 * either an invalid state or the display label, the active phones and the birthday rows. The
 * result is shared through a StateFlow tied to the ViewModel scope. Birthday countdowns are
 * measured against the date at the moment of each emission.
 */
package io.github.ixveren.jiarenxia.ui.elder

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.PersonDetail
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.LunarFormat
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * 长辈大字页：单个亲人的详细信息页——大字展示头像/称谓、正在使用的电话、两套生日倒计时。
 */
@HiltViewModel
class ElderPersonViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: FamilyRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val lunar: LunarCalendar,
) : ViewModel() {

    /**
     * The navigation argument must be present; if it is missing, construction throws
     * IllegalStateException.
     */
    private val personId: String = checkNotNull(savedStateHandle["personId"])

    /**
     * Upstream collection continues for 5 seconds after the last subscriber leaves, so a brief
     * loss of subscribers does not restart both sources.
     */
    val ui: StateFlow<ElderPersonUiState> = combine(
        repository.observePersonDetail(personId),
        observeOverview(),
    ) { detail, overview ->
        // 人物不存在或已不在世 ⇒ 标记为 invalid
        if (detail == null || detail.person.livingStatus != LivingStatus.ALIVE) {
            // A missing person and a person who is not ALIVE both lead to the same invalid state.
            return@combine ElderPersonUiState(loading = false, invalid = true)
        }
        val person = detail.person
        val entry = overview?.byId?.get(personId)
        // 大字展示以家中称谓为主，无称谓时用原名
        val kinTitle = entry?.let {
            // An UNRELATED kinship gives no title, so the label falls back to the person's name; a
            // custom title takes priority over the standard one.
            if (it.result.kind == KinshipKind.UNRELATED) null
            else it.customTitle ?: it.result.standardTitle
        }
        val mainLabel = kinTitle ?: person.name
        val hasTitle = kinTitle != null
        val today = LocalDate.now()

        ElderPersonUiState(
            loading = false,
            invalid = false,
            name = person.name,
            label = mainLabel,
            hasTitle = hasTitle,
            avatarPath = person.avatarPath,
            phones = detail.phones
                .filter { it.status == PhoneStatus.ACTIVE }
                .map { ElderPhoneRow(it.number, it.isPrimary) },
            birthdays = listBirthdays(detail, today),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ElderPersonUiState())

    /** 阳历/农历两套生日（阳历优先），按下一次发生算"还有 N 天"（复用 BirthdayMath）。 */
    private fun listBirthdays(detail: PersonDetail, today: LocalDate): List<ElderBirthdayRow> =
        listOfNotNull(
            detail.birthdays[CalendarType.SOLAR]?.value,
            detail.birthdays[CalendarType.LUNAR]?.value,
        ).map { b ->
            val datePart = if (b.calendar == CalendarType.SOLAR) {
                "阳历 ${b.date.month}月${b.date.day}日"
            } else {
                "农历${LunarFormat.monthName(b.date.month, b.leapMonth)}${LunarFormat.dayName(b.date.day)}"
            }
            // The birth year is optional; if it is present, it is added after the date, for
            // example "阳历 3月5日，1950 年生".
            val fullLabel = b.date.year?.let { "$datePart，$it 年生" } ?: datePart
            val next = BirthdayMath.nextOccurrence(b, today, lunar)
            // If there is no next occurrence, the countdown is null.
            val countdown = next?.let {
                val days = ChronoUnit.DAYS.between(today, it).toInt()
                // If the next occurrence is today plus 3 days, the text is "还有 3 天"; zero or
                // negative days show "今天".
                if (days <= 0) "今天" else "还有 $days 天"
            }
            ElderBirthdayRow(fullLabel, countdown)
        }
}
