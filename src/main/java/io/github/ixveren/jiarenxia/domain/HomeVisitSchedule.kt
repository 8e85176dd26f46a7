/*
 * Turns home-visit plans, the family overview and VISIT contact logs into a due status, due-card
 * text and pre-holiday reminders for each home. homes() keeps only eligible plan members, orders
 * them as in overview core+others, and passes their visit logs to ContactSchedule.status to build
 * each Home. dueText and dueRows read that status. preHoliday resolves members through the same
 * overview's byId and checks festivals and birthdays only for homes that are not due. Nothing is
 * stored between calls.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.data.HomePlan
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.LocalDate

/**
 * 回家计划的纯领域算法，与 [ContactSchedule] 对称：
 * 成员取自 [HomePlan.memberIds]（按谱上 core+others 顺序过滤），到期 / 逾期状态由成员的
 * [ContactMethod.VISIT] 联络记录经 [ContactSchedule.status] 算出。
 * 节前回家提醒（[preHoliday]）按历法节点（春节/中秋/国庆）与成员生日两类触发点提前提醒。
 * 全部同步、无副作用。
 */
object HomeVisitSchedule {
    /** 节点前 7 天进入提醒候选（[preHoliday] 按"目标日 = today + PRE_HOLIDAY_DAYS"算）。 */
    const val PRE_HOLIDAY_DAYS = 7

    /** 一名回家计划成员的展示视图。 */
    data class Member(val personId: String, val label: String)

    /**
     * 一个回家计划的展示状态。[label] 由 [homeLabel] 拼接各成员标签。
     */
    data class Home(
        val planId: String,
        val intervalDays: Int,
        val createdAt: Long,
        /** 沿用 [FamilyOverview] 的 core+others 顺序。 */
        val members: List<Member>,
        val status: ContactSchedule.Status,
    ) {
        /**
         * Rebuilt from members on every read, so two labels such as 爸爸 and 妈妈 give 爸爸妈妈.
         */
        val label: String get() = homeLabel(members.map { it.label })
    }

    /**
     * 由 [plans] + overview + 全量联络记录投影出每个家庭的状态。overview 为 null 时返回空列表。
     * 没有任何可用成员的计划被跳过。
     */
    fun homes(
        plans: List<HomePlan>,
        overview: FamilyOverview?,
        logs: List<ContactLog>,
        today: LocalDate,
    ): List<Home> {
        if (overview == null) return emptyList()
        // 成员按 core+others 的顺序排列。
        val ordered = overview.core + overview.others
        // Only VISIT logs are kept, so contact by any other method does not reset a home's visit
        // clock.
        val visitLogs = logs.filter { it.method == ContactMethod.VISIT }
        return plans.mapNotNull { plan ->
            val idSet = plan.memberIds.toSet()
            // Order comes from the overview, not plan.memberIds, and ids missing from the overview
            // drop out. UNRELATED or SELF members show their name; everyone else shows their
            // kinship title.
            val members = ordered
                .filter { it.person.id in idSet && ContactSchedule.eligible(it.person) }
                .map { Member(it.person.id, if (it.result.kind == KinshipKind.UNRELATED || it.result.kind == KinshipKind.SELF) it.person.name else it.displayTitle) }
            // A plan with no eligible members yields no Home and is left out of the result.
            if (members.isEmpty()) return@mapNotNull null
            val memberIds = members.mapTo(HashSet()) { it.personId }
            // The hash set makes the per-log membership check cheap. Logs for every member of the
            // home go into one status calculation.
            val memberLogs = visitLogs.filter { it.personId in memberIds }
            Home(
                planId = plan.id,
                intervalDays = plan.intervalDays,
                createdAt = plan.createdAt,
                members = members,
                status = ContactSchedule.status(memberLogs, plan.intervalDays, plan.createdAt, today),
            )
        }
    }

    /**
     * 多成员标签拼接：1 人直接用其标签；2 人直接相连、无分隔；≥3 人用顿号连接"{a}、{b}、{c}"。
     * 空列表返回"这个家"占位。
     */
    fun homeLabel(labels: List<String>): String = when {
        labels.isEmpty() -> "这个家"
        labels.size == 1 -> labels[0]
        // Two labels are joined with no separator; three or more are joined with 、, for example
        // a、b、c.
        labels.size == 2 -> labels[0] + labels[1]
        else -> labels.joinToString("、")
    }

    /** 到期卡片文案：从未回过一次 → 让人去回；否则显示"已经 N 天没回家"。 */
    fun dueText(home: Home): String {
        // A null value means the home's members have no VISIT log, which selects the "no record
        // yet" wording.
        val days = home.status.daysSinceLast
        return if (days == null) {
            "还没有记录过回家看看" + home.label + "，找时间回去吧"
        } else {
            "已经 $days 天没回家看看" + home.label + "了"
        }
    }

    /**
     * Flat row for due homes; daysSinceLast stays null when no visit was ever logged.
     */
    data class DueRow(val planId: String, val label: String, val daysSinceLast: Int?)

    /** 把到期的回家计划转成 [DueRow]。 */
    fun dueRows(homes: List<Home>): List<DueRow> =
        homes.filter { it.status.due }
            .map { DueRow(it.planId, it.label, it.status.daysSinceLast) }

    /**
     * 一条节前提示。[dedupKey] 格式 `homepre:{planId}:{epochDay}`。
     */
    data class PreHoliday(val planId: String, val eventDate: LocalDate, val text: String, val dedupKey: String)

    /**
     * 节前提醒：对每个未到期的回家计划，若 today + [PRE_HOLIDAY_DAYS] 恰好是农历春节 / 中秋、
     * 公历国庆（10-01）或某成员的生日，则返回一条"那天快到了"的提示（同一计划同一天只发一条）。
     * [overview] 为 null 返回空列表。
     */
    fun preHoliday(
        homes: List<Home>,
        overview: FamilyOverview?,
        lunar: LunarCalendar,
        today: LocalDate,
    ): List<PreHoliday> {
        if (overview == null) return emptyList()
        /**
         * An event counts only if it falls exactly on target; reminders are not sent on the days
         * before or after it.
         */
        val target = today.plusDays(PRE_HOLIDAY_DAYS.toLong())
        return homes.mapNotNull { home -> preHolidayFor(home, overview, lunar, today, target) }
    }

    /**
     * rank breaks ties on the same day: 0 Spring Festival, 1 Mid-Autumn, 2 National Day, 3
     * birthday.
     */
    private data class Candidate(val date: LocalDate, val rank: Int, val festival: String?, val memberLabel: String?)

    private fun preHolidayFor(
        home: Home,
        overview: FamilyOverview,
        lunar: LunarCalendar,
        today: LocalDate,
        target: LocalDate,
    ): PreHoliday? {
        // 到期的回家计划已由 [dueRows] 提醒，不叠加节前提醒。
        if (home.status.due) return null
        // 已过时间不足半个周期时不发节前提示。
        val elapsedDays = home.status.overdueDays + home.intervalDays
        /**
         * Elapsed days are rebuilt from overdueDays. With intervalDays 30 and overdueDays -20,
         * elapsed is 10, which is below 30 / 2 = 15, so no reminder is sent. The halving uses
         * integer division, so an interval of 7 gives a threshold of 3.
         */
        if (elapsedDays < home.intervalDays / 2) return null
        val candidates = ArrayList<Candidate>()
        /**
         * Both years are checked because in late December the target can fall in the next year.
         */
        for (year in listOf(today.year, today.year + 1)) {
            // toSolar can return null; that festival is then skipped for that year.
            lunar.toSolar(year, 1, 1, false)?.let { candidates += Candidate(it, 0, "春节", null) }   // 农历正月初一
            lunar.toSolar(year, 8, 15, false)?.let { candidates += Candidate(it, 1, "中秋节", null) } // 农历八月十五
            candidates += Candidate(LocalDate.of(year, 10, 1), 2, "国庆", null)
        }
        for (member in home.members) {
            // Members missing from byId are skipped. Because of this, preHoliday needs the
            // overview that homes() used.
            val person = overview.byId[member.personId] ?: continue
            for (birthday in person.birthdays) {
                // The next occurrence is counted from today; null results and dates other than
                // target are ignored.
                val next = BirthdayMath.nextOccurrence(birthday, today, lunar) ?: continue
                if (next == target) candidates += Candidate(target, 3, null, member.label)
            }
        }
        // 正好落在 target 这一天的候选里取最早规则次序（春节 < 中秋 < 国庆 < 生日）——同一天撞多个事件
        // 合并成一条提醒。
        val hit = candidates.filter { it.date == target }.minWithOrNull(compareBy({ it.date }, { it.rank })) ?: return null
        val monthDay = "${target.monthValue}月${target.dayOfMonth}日"
        val daysSince = home.status.daysSinceLast
        val text = if (hit.festival != null) {
            "${hit.festival}快到了（$monthDay），" + (if (daysSince == null) "回家看看" + home.label + "吧" else "已经 $daysSince 天没回家看看" + home.label + "了")
        } else {
            // Birthday wording names the member whose birthday falls on target.
            hit.memberLabel + "的生日快到了（$monthDay），" + (if (daysSince == null) "回家看看" + home.label + "吧" else "已经 $daysSince 天没回家看看" + home.label + "了")
        }
        /**
         * The key holds target's epochDay, so repeated runs on the same day give the same key.
         */
        return PreHoliday(home.planId, target, text, "homepre:${home.planId}:${target.toEpochDay()}")
    }
}
