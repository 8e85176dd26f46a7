/*
 * Builds the "Nth day in this world" line for the self person. It gathers the self person's
 * birthday values and resolves one birth date through BirthdayMath with the lunar calendar. It
 * then counts days inclusively, finds the next multiple of 1000, and puts an optional age before
 * the distance to that milestone. It returns null when there is no self entry, no resolvable date,
 * or a birth date after today.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.data.BirthdayEntry
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 「我来到这世界第 N 天」。
 *
 * - 出生当天算第 1 天；
 * - 离下一个坎 = [MILESTONE_STEP] 的下一个整数倍；
 * - 出生日期晚于今天或无法确定时不出这一行。
 */
object LifeDays {

    private const val MILESTONE_STEP = 1000

    data class LifeLine(
        val personId: String,
        val title: String,
        /** 例：「38 岁 · 离第 14000 天还有 359 天」。 */
        val note: String,
    )

    fun line(
        birthdays: List<BirthdayEntry>,
        today: LocalDate,
        lunar: LunarCalendar,
    ): LifeLine? {
        val self = birthdays.filter { it.person.isSelf }.takeIf { it.isNotEmpty() } ?: return null
        val birthValues = self.map { it.birthday }
        val resolution = BirthdayMath.resolveBirthDate(birthValues, lunar)
        val birthDate = resolution.date ?: return null
        if (birthDate.isAfter(today)) return null
        /**
         * The +1 makes the birth day itself day 1: a person born yesterday gives between = 1, so
         * day = 2.
         */
        val day = ChronoUnit.DAYS.between(birthDate, today) + 1
        /**
         * Integer division rounds down to the current thousand before stepping up. For day 13641,
         * 13641 / 1000 = 13, and (13 + 1) × 1000 = 14000, leaving 359 days. On exactly day 14000
         * the target becomes 15000, so the distance is never zero.
         */
        val nextStep = (day / MILESTONE_STEP + 1) * MILESTONE_STEP
        val age = AgeMath.ageAt(birthValues, today, lunar)
        val parts = buildList {
            // The age is left out when AgeMath gives null or 0.
            if (age != null && age > 0) add("$age 岁")
            add("离第 $nextStep 天还有 ${nextStep - day} 天")
        }
        /**
         * Every self entry feeds the date and age, but the id comes from the first one.
         */
        return LifeLine(
            personId = self.first().person.id,
            title = "我来到这世界第 $day 天",
            note = parts.joinToString(" · "),
        )
    }
}
