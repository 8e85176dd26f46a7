/*
 * Converts between lunar and solar dates with ICU ChineseCalendar pinned to UTC, so an epoch day
 * maps to exact midnight milliseconds. toSolar sets the lunar fields, then reads them back and
 * rejects any date ICU rolled into another. leapMonthOf and daysInMonth have no direct lookup:
 * they probe toSolar with candidate dates, and leap-month answers are cached per year.
 */
package io.github.ixveren.jiarenxia.domain.lunar

import android.icu.util.ChineseCalendar
import android.icu.util.TimeZone
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * 使用 ICU 的 [ChineseCalendar]，支持 1900–2100 年；
 * 以 UTC 计算天数，使负毫秒按天向下取整。
 */
class IcuLunarCalendar @Inject constructor() : LunarCalendar {
    override fun toSolar(year: Int, month: Int, day: Int, leap: Boolean): LocalDate? {
        if (year !in MIN_YEAR..MAX_YEAR) return null
        val cal = ChineseCalendar(TimeZone.getTimeZone("UTC")).apply {
            // Clearing first keeps no fields from the current time in the result.
            clear()
            set(ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET)
            set(ChineseCalendar.MONTH, month - 1)
            set(ChineseCalendar.IS_LEAP_MONTH, if (leap) 1 else 0)
            set(ChineseCalendar.DAY_OF_MONTH, day)
        }
        // Reading timeInMillis makes ICU normalise the fields, so the get calls below see the
        // rolled date if there was one.
        val millis = cal.timeInMillis
        // 验证往返（否则 ICU 宽松模式可能在边界滚动）。
        val ok = cal.get(ChineseCalendar.EXTENDED_YEAR) == year + YEAR_OFFSET &&
                cal.get(ChineseCalendar.MONTH) == month - 1 &&
                cal.get(ChineseCalendar.IS_LEAP_MONTH) == (if (leap) 1 else 0) &&
                cal.get(ChineseCalendar.DAY_OF_MONTH) == day
        if (!ok) return null
        // floorDiv turns -1 ms into day -1, where plain division would give 0.
        return LocalDate.ofEpochDay(Math.floorDiv(millis, MILLIS_PER_DAY))
    }

    override fun fromSolar(date: LocalDate): LunarDate {
        val cal = ChineseCalendar(TimeZone.getTimeZone("UTC")).apply {
            timeInMillis = date.toEpochDay() * MILLIS_PER_DAY
        }
        return LunarDate(
            year = cal.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET,
            month = cal.get(ChineseCalendar.MONTH) + 1,
            day = cal.get(ChineseCalendar.DAY_OF_MONTH),
            leap = cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1
        )
    }

    /**
     * Stores 0 for "no leap month", and takeIf turns it back into null.
     */
    private val leapCache = ConcurrentHashMap<Int, Int>()

    override fun leapMonthOf(lunarYear: Int): Int? =
        leapCache.getOrPut(lunarYear) {
            (1..12).firstOrNull { toSolar(lunarYear, it, 1, leap = true) != null } ?: 0
        }.takeIf { it != 0 }

    /**
     * Tries 30 before 29, so a 30-day month reports 30.
     */
    override fun daysInMonth(lunarYear: Int, month: Int, leap: Boolean): Int? = when {
        toSolar(lunarYear, month, 30, leap) != null -> 30
        toSolar(lunarYear, month, 29, leap) != null -> 29
        else -> null
    }

    companion object {
        const val MIN_YEAR = 1900
        const val MAX_YEAR = 2100

        /** ChineseCalendar.EXTENDED_YEAR = 农历年 + 2637. */
        const val YEAR_OFFSET = 2637

        private const val MILLIS_PER_DAY = 86_400_000L
    }
}
