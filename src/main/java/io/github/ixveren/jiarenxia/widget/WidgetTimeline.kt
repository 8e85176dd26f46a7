/*
 * Builds the list the widget draws. load() returns Locked before the user unlocks the device and
 * turns any failure into Error. items() gathers the six Kind values of family events from
 * repositories, settings and direct DAO reads, then sorts them. Tasks, contacts and visits are
 * checked against the end of the window here, while birthday, date and tomb rows are taken as
 * their helpers return them. Every flow is read with first(), so the result is a one-time
 * snapshot, and WidgetRefresh must call for a new one when data changes.
 */
package io.github.ixveren.jiarenxia.widget

import android.content.Context
import androidx.core.os.UserManagerCompat
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.HomePlan
import io.github.ixveren.jiarenxia.domain.AffairTimeline
import io.github.ixveren.jiarenxia.domain.ContactSchedule
import io.github.ixveren.jiarenxia.domain.HomeVisitSchedule
import io.github.ixveren.jiarenxia.domain.tomb.TombCalendar
import io.github.ixveren.jiarenxia.domain.tomb.TombPrefs
import io.github.ixveren.jiarenxia.reminder.TaskSchedule
import io.github.ixveren.jiarenxia.reminder.UpcomingBirthdays
import java.time.LocalDate
import kotlinx.coroutines.flow.first

/**
 * 小部件的数据：今天起 [WINDOW_DAYS] 天内的家事，种类同提醒页（生日、纪念日、祭扫、待办、联系、回家），按日期排好。
 */
object WidgetTimeline {

    /**
     * The window length is shared with UpcomingBirthdays, so birthday rows and the rows filtered
     * by end cover the same number of days.
     */
    const val WINDOW_DAYS = UpcomingBirthdays.WINDOW_DAYS

    /** 小部件要画的状态。 */
    sealed interface State {
        /** 开机后尚未解锁：加密存储里的数据读不到。 */
        data object Locked : State
        /**
         * Any exception thrown while items() gathers rows ends up as this state.
         */
        data object Error : State
        /** [items] 为空即「近期没有家事」。 */
        data class Ready(val items: List<WidgetItem>) : State
    }

    /**
     * today is taken from the device clock in the default zone at call time. runCatching turns a
     * failure from the entry point or from any repository into Error instead of an exception
     * reaching the widget.
     */
    suspend fun load(context: Context): State {
        if (!UserManagerCompat.isUserUnlocked(context)) return State.Locked
        return runCatching { State.Ready(items(WidgetEntryPoint.of(context), LocalDate.now())) }
            .getOrDefault(State.Error)
    }

    /** 按日期、同日按种类、再按标题排序的家事。 */
    suspend fun items(entry: WidgetEntryPoint, today: LocalDate): List<WidgetItem> {
        val repository = entry.familyRepository()
        val settings = entry.settings()
        val lunar = entry.lunarCalendar()
        // observeOverview() is invoked to get a flow, and first() takes one snapshot of it. That
        // snapshot may be null, so every later use goes through ?.
        val overview = entry.observeOverview()().first()
        // 称呼：无关系与本人不带称呼（同提醒页）。
        val titles = overview?.byId?.mapNotNull { (id, o) ->
            val kind = o.result.kind
            // Only relatives get an entry here; for everyone else, label() falls back to the
            // person's name.
            if (kind == KinshipKind.UNRELATED || kind == KinshipKind.SELF) null else id to o.displayTitle
        }?.toMap().orEmpty()
        // label() prefers the kinship title, then the stored name, and gives an empty string when
        // the person is missing from the overview.
        fun label(personId: String) = titles[personId] ?: overview?.byId?.get(personId)?.person?.name.orEmpty()
        // end is inclusive. With a 30-day window and today on day 0, a row on day 30 is kept,
        // because only isAfter(end) rejects a row.
        val end = today.plusDays(WINDOW_DAYS.toLong())
        val items = mutableListOf<WidgetItem>()

        // No end check is applied to birthday or date rows here, so their span is whatever build
        // and dateRows return.
        val birthdays = UpcomingBirthdays.build(repository.getBirthdayEntries(), titles, today, lunar)
        for (row in birthdays.today + birthdays.upcoming) {
            // The title falls back to the person's name when the birthday row has no kinship
            // title.
            items += WidgetItem(
                WidgetItem.Kind.BIRTHDAY, row.nextSolar, "${row.title ?: row.person.name}的生日", row.lunarText,
                personId = row.person.id,
            )
        }
        // dates is read once here and reused by the tomb calendar below.
        val dates = repository.getDateEntries()
        val (todayDates, nextDates) = AffairTimeline.dateRows(dates, titles, today, lunar, overview)
        for (row in todayDates + nextDates) {
            // The subtitle joins the year label and the lunar text with a middle dot. When both
            // are null, the empty join becomes null, so no subtitle is shown.
            items += WidgetItem(
                WidgetItem.Kind.DATE, row.occurrence, row.label,
                listOfNotNull(row.yearLabel, row.lunarText).joinToString(" · ").ifEmpty { null }, personId = row.personId,
            )
        }
        // Tomb rows are added only when the setting is on. The four preferences are each read once
        // with first().
        if (settings.tombRemindersEnabled.first()) {
            val prefs = TombPrefs(
                settings.tombDays.first(), settings.tombZhongyuanDay.first(),
                settings.tombExcludedPersonIds.first(), settings.tombIncludedPersonIds.first(),
            )
            // Tomb rows carry no personId or taskId, so the WidgetItem has no member or task to
            // open when tapped.
            for (event in TombCalendar.events(today, WINDOW_DAYS, lunar, TombCalendar.mourners(overview), dates, prefs)) {
                items += WidgetItem(WidgetItem.Kind.TOMB, event.date, event.title, TombCalendar.timelineSubtitle(event))
            }
        }
        for (task in entry.taskRepository().getTasks()) {
            // Disabled, done and archived tasks are skipped before any due date is computed.
            if (!task.enabled || task.done || task.archived) continue
            val due = TaskSchedule.dueDate(task)
            // Tasks due before today are dropped. Contact and visit plans that are overdue are
            // handled differently: they are pinned to today instead.
            if (due.isBefore(today) || due.isAfter(end)) continue
            // Only repeating tasks get a subtitle; a one-off task has none.
            val repeat = when (task.repeat) {
                TaskRepeat.MONTHLY -> "每月"
                TaskRepeat.YEARLY -> "每年"
                TaskRepeat.NONE -> null
            }
            items += WidgetItem(WidgetItem.Kind.TASK, due, task.title, repeat, personId = task.personId, taskId = task.id)
        }
        val contacts = entry.contactRepository()
        val logs = contacts.getLogs()
        for (plan in contacts.getPlanList()) {
            // When the person is missing from the overview, null is passed, and eligible() alone
            // decides whether the plan stays.
            if (!ContactSchedule.eligible(overview?.byId?.get(plan.personId)?.person)) continue
            // Logs are fetched once before the loop and filtered per plan, so the log table is
            // read only once.
            val status = ContactSchedule.status(
                logs.filter { it.personId == plan.personId }, plan.intervalDays, plan.createdAt, today,
            )
            // 已到期的排在今天，未到期的排在到期那天。
            val date = if (status.due) today else today.plusDays(-status.overdueDays.toLong())
            // A negative overdueDays counts the days still to go. For example, overdueDays of -5
            // on a plan that is not yet due puts the row five days ahead, and it is dropped only
            // if that date falls after end.
            if (date.isAfter(end)) continue
            items += WidgetItem(
                WidgetItem.Kind.CONTACT, date, "联系${label(plan.personId)}",
                if (status.due) ContactSchedule.notifyText(status, label(plan.personId)) else null,
                personId = plan.personId,
            )
        }
        // 回家计划没有仓库入口，直接读两张表拼成 HomePlan。
        val db = entry.database()
        // A plan with no member rows gets an empty person list, not a missing entry.
        val members = db.homeVisitMemberDao().getAll().groupBy { it.planId }
        // Plans are sorted by createdAt before they reach homes(), so they arrive in creation
        // order.
        val plans = db.homeVisitPlanDao().getAll().sortedBy { it.createdAt }.map { plan ->
            HomePlan(plan.id, members[plan.id].orEmpty().map { it.personId }, plan.intervalDays, plan.createdAt)
        }
        for (home in HomeVisitSchedule.homes(plans, overview, logs, today)) {
            // Same date rule as contacts: a due visit lands on today, and one not yet due lands
            // -overdueDays days ahead.
            val date = if (home.status.due) today else today.plusDays(-home.status.overdueDays.toLong())
            if (date.isAfter(end)) continue
            // Visit rows set no personId, since one plan can cover several members.
            items += WidgetItem(
                WidgetItem.Kind.VISIT, date, "回家看看${home.label}",
                if (home.status.due) HomeVisitSchedule.dueText(home) else null,
            )
        }
        // Rows are ordered by date, then by Kind ordinal, then by title. A birthday and a task on
        // the same day show the birthday first, because BIRTHDAY is declared before TASK.
        return items.sortedWith(compareBy<WidgetItem> { it.date }.thenBy { it.kind.ordinal }.thenBy { it.title })
    }
}
