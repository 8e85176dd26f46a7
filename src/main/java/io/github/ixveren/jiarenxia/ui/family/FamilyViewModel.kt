/*
 * Builds the family screen state by merging five flows (family overview, default numbers, contact
 * plans, contact logs and active pregnancies), recomputing overdue contacts and the living
 * generation count on each emission. The result is exposed as a StateFlow that starts from an
 * empty FamilyUiState and keeps its upstream collection alive for five seconds after the last
 * subscriber leaves. Dialing stores a pending prompt on the shared AppEvents. logCallContact later
 * receives that prompt, records it as a logged call and removes the one-time questions that
 * CallQuestions.deletionIds selects.
 */
package io.github.ixveren.jiarenxia.ui.family

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.CallQuestionRepository
import io.github.ixveren.jiarenxia.data.ContactPrompt
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.PregnancyRepository
import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import io.github.ixveren.jiarenxia.domain.ContactSchedule
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.domain.call.CallQuestionPrompt
import io.github.ixveren.jiarenxia.domain.call.CallQuestions
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class FamilyViewModel @Inject constructor(
    observeOverview: ObserveFamilyOverview,
    repository: FamilyRepository,
    val lunar: LunarCalendar,
    val appEvents: AppEvents,
    private val contactRepository: ContactRepository,
    private val pregnancyRepository: PregnancyRepository,
    private val callQuestionRepository: CallQuestionRepository,
    private val engine: KinshipEngine,
) : ViewModel() {

    /**
     * The overview and default numbers are paired first, so the outer combine takes four flows.
     * The lambda destructures that pair back into ov and nums.
     */
    val ui: StateFlow<FamilyUiState> = combine(
        combine(observeOverview(), repository.observeDefaultNumbers()) { ov, nums -> ov to nums },
        contactRepository.observePlanList(),
        contactRepository.observeAllLogs(),
        pregnancyRepository.observeActive(),
    ) { (ov, nums), plans, logs, pregnancies ->
        val today = LocalDate.now()
        // Logs are grouped once, so each plan looks up only its own person's logs instead of
        // rescanning the whole list.
        val logsByPerson = logs.groupBy { it.personId }
        // A plan is dropped when its person is absent from the overview or fails
        // ContactSchedule.eligible. If two plans share a personId, toMap keeps the later one.
        val overdue = plans.mapNotNull { plan ->
            if (!ContactSchedule.eligible(ov?.byId?.get(plan.personId)?.person)) return@mapNotNull null
            val st = ContactSchedule.status(
                logsByPerson[plan.personId].orEmpty(), plan.intervalDays, plan.createdAt, today,
            )
            // With no log, daysSinceLast is null, so the days are rebuilt from overdueDays plus
            // intervalDays. For example, an interval of 30 and 5 days overdue gives 35.
            if (st.due) plan.personId to (st.daysSinceLast ?: (st.overdueDays + plan.intervalDays)) else null
        }.toMap()
        // Counts distinct generation values among living members only. For example, generations 0,
        // 0, 1 and -1 give 3. A null overview yields 0.
        val genCount = ov?.let { o ->
            engine.generations(o.graph, o.self.person.id)
                .filterKeys { o.byId[it]?.person?.livingStatus == LivingStatus.ALIVE }
                .values.toSet().size
        } ?: 0
        // For pregnancies, associateBy keeps the last entry when one person appears twice.
        FamilyUiState(
            overview = ov,
            defaultNumbers = nums,
            today = today,
            contactOverdue = overdue,
            generationCount = genCount,
            pregnancyByPerson = pregnancies.associateBy { it.personId },
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), FamilyUiState())

    /** 读取某人的拨号问题。 */
    suspend fun callQuestionsFor(personId: String): List<CallQuestionEntity> =
        callQuestionRepository.getForPerson(personId)

    /**
     * 拨号后设置待处理的通联提醒。[oneTimeQuestions] 为本次拨号的一次性问题快照，
     * 在 [logCallContact] 时据勾选结果删除。
     */
    fun onDialMade(person: Person, label: String, oneTimeQuestions: List<CallQuestionPrompt> = emptyList()) {
        // Replaces any earlier pending prompt. atMillis captures the dial moment, which is later
        // used as the logged contact time.
        appEvents.pendingContactPrompt = ContactPrompt(
            personId = person.id,
            label = label,
            atMillis = System.currentTimeMillis(),
            oneTimeQuestions = oneTimeQuestions,
        )
    }

    fun logCallContact(prompt: ContactPrompt, checkedQuestionIds: Set<String> = emptySet()) {
        // 先记通联，再删除应删的一次性问题。
        viewModelScope.launch {
            // Uses the dial time stored in the prompt rather than the time the contact is logged.
            contactRepository.logContact(prompt.personId, ContactMethod.CALL, null, prompt.atMillis)
            val deletions = CallQuestions.deletionIds(prompt.oneTimeQuestions, checkedQuestionIds)
            // The repository is only called when at least one question id was selected for
            // deletion.
            if (deletions.isNotEmpty()) callQuestionRepository.deleteIds(deletions)
        }
    }
}
