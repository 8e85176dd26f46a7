/*
 * Checks BirthdayMath.nextOccurrence and daysUntil for lunar birthdays with no year, near the turn
 * of the lunar year, using TableLunarCalendar on top of IcuLunarCalendar.
 */
package io.github.ixveren.jiarenxia.domain.lunar

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.PartialDate
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

/** 农历生日的下一次公历日期：生日提醒和倒数都靠它。 */
class BirthdayMathTest {

    private val lunar: LunarCalendar = TableLunarCalendar(IcuLunarCalendar())

    /**
     * Builds a lunar birthday with the year left unset, so only the month and day are matched each
     * lunar year.
     */
    private fun lunarBirthday(month: Int, day: Int) =
        BirthdayValue(PartialDate(null, month, day), CalendarType.LUNAR)

    @Test
    fun lunarBirthdayNextOccurrence() {
        // 八月十五，今天 2026-12-16：今年的已过，下一次是 2027 年中秋。
        assertEquals(
            LocalDate.of(2027, 9, 15),
            BirthdayMath.nextOccurrence(lunarBirthday(8, 15), LocalDate.of(2026, 12, 16), lunar)
        )
        // 正月初一，今天 2027-01-20 仍在农历 2026 年腊月：下一次是 2027 年春节。
        assertEquals(
            LocalDate.of(2027, 2, 6),
            BirthdayMath.nextOccurrence(lunarBirthday(1, 1), LocalDate.of(2027, 1, 20), lunar)
        )
        // From 2027-01-16 to 2027-02-06 is 15 days to January 31 plus 6 more, which gives 21.
        assertEquals(21, BirthdayMath.daysUntil(lunarBirthday(1, 1), LocalDate.of(2027, 1, 16), lunar))
    }
}
