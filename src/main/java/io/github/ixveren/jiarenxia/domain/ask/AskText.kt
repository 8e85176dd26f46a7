/*
 * Builds the Chinese question sentences sent to an AI about a family member, from their relation,
 * age, medication record, pregnancy due date or baby's birth date. personAsk turns a precomputed
 * overview and birthdays into a label and an optional age phrase. Callers then pass those strings
 * into forMedication or forPregnancy. The object holds no state, so every result depends only on
 * its arguments.
 */
package io.github.ixveren.jiarenxia.domain.ask

import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.domain.AgeMath
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.domain.baby.BabyMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.pregnancy.PregnancyMath
import java.time.LocalDate

/**
 * 一键提问：根据人的角色与健康档案，组装发给 AI 的中文句子。
 * 纯函数、无 Android 依赖，便于测试。句子里带上关系标签与按出生日期算出的年龄。
 * 输出中的日期一律写「N月N日」，从不显示公历年份——年龄已由 [age] 表达。
 */
object AskText {

    // ── 标签（自己 / 我的{称呼}） ──────────────────────────────────────

    /** 被提问人的称呼：本人 → 「我」；非本人 → 「我{称呼}」，无可用称呼则退化为「我的一位家人」。 */
    fun label(isSelf: Boolean, kinTitle: String?): String = when {
        // Self is checked first, so a self person gets "我" even when a title is passed.
        isSelf -> "我"
        kinTitle.isNullOrBlank() -> "我的一位家人"
        else -> "我$kinTitle"
    }

    /**
     * 从预计算概览取称呼名。
     * 本人，或非本人且无家谱关系（UNRELATED）也无自定义称呼 → 返回 null（标签退化为「我的一位家人」）。
     */
    fun kinTitle(overview: PersonOverview?): String? {
        if (overview == null || overview.person.isSelf) return null
        // An unrelated person with a custom title falls through and uses displayTitle.
        if (overview.result.kind == KinshipKind.UNRELATED && overview.customTitle == null) return null
        return overview.displayTitle
    }

    // ── 年龄：满 10 岁按十取整（17 岁 → 10 多岁） ──

    /** 由满年龄生成年龄短语；为 null 或 <1 时返回 null。 */
    fun age(years: Int?): String? {
        if (years == null || years <= 0) return null
        // Integer division floors to the decade, so 17 gives "10 多岁", 9 gives "9 岁", and 0 or
        // negative gives null.
        return if (years < 10) "$years 岁" else "${years / 10 * 10} 多岁"
    }

    /** 计算给定人员概要的标签与年龄短语。 */
    fun personAsk(overview: PersonOverview?, birthdays: List<BirthdayValue>, today: LocalDate,
                  lunar: LunarCalendar): PersonAsk {
        // A null overview yields isSelf false and a null title, so the label becomes "我的一位家人".
        val displayLabel = label(overview?.person?.isSelf == true, kinTitle(overview))
        val displayAge = age(AgeMath.ageAt(birthdays, today, lunar))
        return PersonAsk(displayLabel, displayAge)
    }

    /**
     * label is never null; a null age makes forMedication skip the age clause.
     */
    data class PersonAsk(val label: String, val age: String?)

    // ── 药品提问句（按用法给默认追问） ────────────────────────

    fun forMedication(label: String, age: String?, med: Medication, today: LocalDate): String = buildString {
        append(label)
        if (age != null) append('，').append(age)
        append("。记录的药是").append(med.name)
        med.spec?.takeIf { it.isNotBlank() }?.let { append("，规格 ").append(it) }
        med.dose?.takeIf { it.isNotBlank() }?.let { append("，每次 ").append(it) }
        med.purpose?.takeIf { it.isNotBlank() }?.let { append("，记录的用途是").append(it) }
        /**
         * Only month and day of the start date are written, never the year.
         */
        val start = LocalDate.ofEpochDay(med.startEpochDay)
        append("，记录的开始日期是 ").append(start.monthValue).append("月").append(start.dayOfMonth).append("日，")
        append(usageSentence(med, today)).append('。')
        append(defaultQuestion(med.usage))
    }

    private fun usageSentence(med: Medication, today: LocalDate): String = when (med.usage) {
        MedUsage.SHORT_COURSE -> {
            val course = med.courseDays
            when {
                course == null -> "疗程还没问清楚"
                // The start day counts as day 1, so a 3-day course starting on 1 March ends on 3
                // March and reads as expired from 4 March.
                today.isAfter(LocalDate.ofEpochDay(med.startEpochDay).plusDays((course - 1).toLong())) ->
                    "记录的 $course 天疗程已到期"
                else -> "记录的疗程是 $course 天"
            }
        }
        MedUsage.LONG_TERM -> "记录为长期吃"
        MedUsage.AS_NEEDED -> "记录为需要时吃"
    }

    /**
     * The follow-up depends only on usage, not on whether the course has expired.
     */
    private fun defaultQuestion(usage: MedUsage): String = when (usage) {
        MedUsage.SHORT_COURSE -> "这个药一般吃多久？能不能长期吃？"
        MedUsage.LONG_TERM -> "这个药长期吃要注意什么？"
        MedUsage.AS_NEEDED -> "这个药什么情况下吃？一天最多吃几次？"
    }

    // ── 孕期 / 新生儿系统提问句 ────────────────────────────────────────

    /** 孕期提问句：带标签、孕周。 */
    fun forPregnancy(label: String, due: LocalDate, today: LocalDate): String =
        "${label}怀孕 ${PregnancyMath.gestationalWeeks(due, today)} 周。这个阶段要注意什么？"

    /** 新生儿提问句：满月前写出生天数，之后写整月数（最多 12）。 */
    fun forNewborn(birth: LocalDate, today: LocalDate): String {
        // dayNumber is null only when today is before birth; that case prints day 1.
        val ageText = if (today.isBefore(BabyMath.fullMonthDate(birth))) {
            "我家宝宝出生 ${BabyMath.dayNumber(birth, today) ?: 1} 天。"
        } else {
            // This counts whole months after the first. For a birth on 15 January and today 20
            // April, k=1 and k=2 pass while k=3 fails, giving 3 months; the range caps the result
            // at 12.
            val months = 1 + (1..11).takeWhile { !birth.plusMonths((it + 1).toLong()).isAfter(today) }.size
            "我家宝宝 $months 个月。"
        }
        return ageText + "宝宝这个阶段要注意什么？妈妈坐月子要注意什么？"
    }
}
