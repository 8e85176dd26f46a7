/*
 * Builds the reminder's due lists from contact plans, contact logs, home-visit plans and the
 * optional family overview, and returns the incoming UI state with those lists replaced. A contact
 * row is produced per plan only when the person passes the eligibility check, the schedule reports
 * it due, and a label can be found. Home rows come from the home-visit schedule.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.data.ContactPlan
import io.github.ixveren.jiarenxia.data.HomePlan
import io.github.ixveren.jiarenxia.domain.ContactSchedule
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.HomeVisitSchedule
import java.time.LocalDate

/** 计算到期的联络与家访行并写入状态。 */
internal fun buildDueState(
    pair: Pair<ReminderUiState, FamilyOverview?>,
    triple: Triple<List<ContactPlan>, List<ContactLog>, List<HomePlan>>,
): ReminderUiState {
    val (st, ov) = pair
    val (plans, logs, homes) = triple
    // Read once so every plan and home is measured against the same day.
    val today = LocalDate.now()
    // Grouped once so each plan finds its own logs directly; a person with no logs gets an empty
    // list below.
    val logsBy = logs.groupBy { it.personId }
    // 无亲属关系或本人不使用称谓
    val titles = ov?.byId?.mapValues { (_, n) ->
        if (n.result.kind == KinshipKind.UNRELATED || n.result.kind == KinshipKind.SELF) null
        else n.displayTitle
    }.orEmpty()

    val contacts = plans.mapNotNull { plan ->
        val person = ov?.byId?.get(plan.personId)?.person
        if (!ContactSchedule.eligible(person)) return@mapNotNull null
        val personLogs = logsBy[plan.personId].orEmpty()
        val s = ContactSchedule.status(
            personLogs,
            plan.intervalDays,
            plan.createdAt,
            today,
        )
        if (!s.due) return@mapNotNull null
        // A null title falls back to the person's name. If there is neither, a due plan is dropped
        // rather than shown without a label.
        val name = titles[plan.personId]
            ?: ov?.byId?.get(plan.personId)?.person?.name
            ?: return@mapNotNull null
        ContactDueRow(
            personId = plan.personId,
            label = name,
            daysSinceLast = s.daysSinceLast,
            overdueDays = s.overdueDays,
        )
    }
    val homeRows = HomeVisitSchedule.homes(homes, ov, logs, today)
        .let { HomeVisitSchedule.dueRows(it) }
        .map { HomeDueRow(it.planId, it.label, it.daysSinceLast) }

    // Only the two due lists change; every other field of the incoming state is kept.
    return st.copy(contactDue = contacts, homeDue = homeRows)
}
