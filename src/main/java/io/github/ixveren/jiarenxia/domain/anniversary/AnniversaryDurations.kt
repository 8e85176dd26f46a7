/*
 * Builds labels and elapsed-time phrases for anniversary dates. startDate gives the solar start,
 * and fact joins the type's verb with the time from that start to today.
 */
package io.github.ixveren.jiarenxia.domain.anniversary

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.LocalDate
import java.time.Period
import java.time.temporal.ChronoUnit

object AnniversaryDurations {
    fun text(start: LocalDate, today: LocalDate): String? {
        // A future start has no elapsed time, so fact also returns null.
        if (start.isAfter(today)) return null
        val p = Period.between(start, today)
        // Only the two largest units are shown. For example, 2020-01-15 to 2023-03-10 gives "3 年 1
        // 个月" and drops the 23 days. Under one month it counts whole days, so a start of today
        // gives "0 天".
        return when {
            p.years > 0 -> "${p.years} 年${if (p.months > 0) " ${p.months} 个月" else ""}"
            p.months > 0 -> "${p.months} 个月${if (p.days > 0) " ${p.days} 天" else ""}"
            else -> "${ChronoUnit.DAYS.between(start, today)} 天"
        }
    }

    /**
     * Without a year no real start exists, so the elapsed time is unknown.
     */
    fun startDate(v: BirthdayValue, lunar: LunarCalendar): LocalDate? =
        if (v.date.year == null) null else BirthdayMath.solarBirthDate(v, lunar)

    /**
     * Any type other than license or dating falls back to the marriage wording.
     */
    fun verb(type: ImportantDateType): String = when (type) {
        ImportantDateType.LICENSE_ANNIVERSARY -> "领证"
        ImportantDateType.DATING_ANNIVERSARY -> "相恋"
        else -> "结婚"
    }

    fun typeName(type: ImportantDateType): String = when (type) {
        ImportantDateType.LICENSE_ANNIVERSARY -> "领证纪念日"
        ImportantDateType.DATING_ANNIVERSARY -> "恋爱纪念日"
        else -> "结婚纪念日"
    }

    fun fact(type: ImportantDateType, start: LocalDate, today: LocalDate): String? =
        text(start, today)?.let { "${verb(type)} $it" }
}
