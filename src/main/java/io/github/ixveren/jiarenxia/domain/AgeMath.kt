/*
 * Works out a living age and a lifespan at death from birthday values. Every calculation first
 * reduces the list of birthdays to one solar date through BirthdayMath. ageText picks the path
 * from the living status. For deceased people it calls lifespan; for living people it calls ageAt,
 * and at age 0 it hands off to BabyMath for a month-based text. Ages are the year difference,
 * minus one when the month/day has not yet been reached.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.domain.baby.BabyMath
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar

import java.time.LocalDate

/** 在世年龄 / 殁年寿数计算。 */
object AgeMath {

    /**
     * 把 [BirthdayMath.resolveBirthDate] 解析出的出生日期包装成阳历 [BirthdayValue]。
     * 无法解析时返回 null。
     */
    private fun resolvedValue(
        birthdays: List<BirthdayValue>,
        lunar: LunarCalendar
    ): BirthdayValue? {
        // Only the resolved solar date is kept and wrapped as a SOLAR value. ageText passes it to
        // lifespan as the birth, so the original lunar form is not used there.
        val solar = BirthdayMath.resolveBirthDate(birthdays, lunar).date ?: return null
        return BirthdayValue(
            date = PartialDate(solar.year, solar.monthValue, solar.dayOfMonth),
            calendar = CalendarType.SOLAR
        )
    }

    /**
     * 在世年龄：[today] 年 − 解析出生日期 的 year，若本年生日未到再 -1。
     * 无法解析或年份无效 → null。
     */
    fun ageAt(birthdays: List<BirthdayValue>, today: LocalDate, lunar: LunarCalendar): Int? {
        val birth = BirthdayMath.resolveBirthDate(birthdays, lunar).date ?: return null
        // Non-positive years are treated as unknown rather than producing a huge age.
        if (birth.year <= 0) return null
        var age = today.year - birth.year
        // Example: born 2000-08-15. On 2024-08-14 the age is 24 − 1 = 23; on 2024-08-15 it is 24.
        if (today.monthValue < birth.monthValue ||
            (today.monthValue == birth.monthValue && today.dayOfMonth < birth.dayOfMonth)
        ) age--
        return if (age >= 0) age else null
    }

    /** 在世 / 殁显示文案：在世显"N 岁"（0 岁时优先用婴儿月龄文案），殁显"享年[约 ]N 岁"；无出生日显 null。 */
    fun ageText(
        birthdays: List<BirthdayValue>,
        livingStatus: LivingStatus,
        death: BirthdayValue?,
        today: LocalDate,
        lunar: LunarCalendar
    ): String? {
        val resolved = resolvedValue(birthdays, lunar) ?: return null
        return if (livingStatus == LivingStatus.DECEASED) {
            // With no death date, life is null, so a deceased person gets no age text at all.
            val life = death?.let { lifespan(resolved, it, lunar) }
            // An exact result reads "享年 80 岁" with a single space; an approximate one reads "享年约
            // 80 岁".
            life?.let { (years, approx) -> "享年${if (approx) "约 " else " "}$years 岁" }
        } else {
            val years = ageAt(birthdays, today, lunar)
            when {
                // 岁数为 0：改用婴儿月龄文案，取不到时显"0 岁"。
                years == 0 -> {
                    // The birth date is resolved a second time here because BabyMath needs a
                    // LocalDate, not a BirthdayValue.
                    val birth = BirthdayMath.resolveBirthDate(birthdays, lunar).date
                    birth?.let { BabyMath.ageText(it, today) } ?: "0 岁"
                }
                years != null -> "$years 岁"
                else -> null
            }
        }
    }

    /**
     * 享年（寿数）：返回 (岁数, 是否近似)。生/殁任一无年份 → null。
     * 两端都能换算成阳历日期时按月日精确计算，否则按年份差近似。
     */
    fun lifespan(birth: BirthdayValue, death: BirthdayValue, lunar: LunarCalendar): Pair<Int, Boolean>? {
        // Both years are required even when the exact path would be taken.
        val birthYear = birth.date.year ?: return null
        val deathYear = death.date.year ?: return null
        val birthSolar = BirthdayMath.solarBirthDate(birth, lunar)
        val deathSolar = BirthdayMath.solarBirthDate(death, lunar)
        return if (birthSolar != null && deathSolar != null) {
            var age = deathSolar.year - birthSolar.year
            if (deathSolar.monthValue < birthSolar.monthValue ||
                (deathSolar.monthValue == birthSolar.monthValue &&
                    deathSolar.dayOfMonth < birthSolar.dayOfMonth)
            ) age--
            if (age >= 0) age to false else null
        } else {
            // Fallback when either end cannot be converted: 1920 and 1990 give 70, flagged as
            // approximate.
            val approx = deathYear - birthYear
            if (approx >= 0) approx to true else null
        }
    }
}
