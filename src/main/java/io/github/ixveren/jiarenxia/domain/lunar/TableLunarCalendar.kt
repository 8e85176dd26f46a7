/*
 * Converts between Gregorian and lunar dates using one packed Int per lunar year. In each code,
 * the low four bits hold the leap month (0 for none), and bit index+4 says whether month slot
 * index has 30 days rather than 29. NEW_YEAR is built once from those codes, so both directions
 * work in epoch days. fromSolar binary-searches for the year and then walks month lengths forward
 * to find the month and day. toSolar adds the same lengths onto the year's New Year.
 */
package io.github.ixveren.jiarenxia.domain.lunar

import java.time.LocalDate

/**
 * [LunarCalendar] 的本地查表实现。
 *
 * 农历数据以 [CODES] 表内置，覆盖 1900-2100 年；该表无法覆盖的日期则转交 [fallback]，
 * 未注入 fallback 或其返回空时抛 [IllegalArgumentException]。
 */
class TableLunarCalendar(
    private val fallback: LunarCalendar? = null,
) : LunarCalendar {

    /**
     * 指定农历年的闰月月份（1-12），平年返回 null。
     */
    override fun leapMonthOf(lunarYear: Int): Int? {
        if (lunarYear !in MIN_YEAR..MAX_YEAR) return null
        // The low nibble is the leap month number; zero means the year has only twelve months.
        val leap = CODES[lunarYear - MIN_YEAR] and 0xF
        return leap.takeIf { it != 0 }
    }

    /**
     * 农历某年某月的总天数；[leap] 指定闰月（仅闰月有效）。不存在则返回 null。
     */
    override fun daysInMonth(lunarYear: Int, month: Int, leap: Boolean): Int? {
        if (lunarYear !in MIN_YEAR..MAX_YEAR || month !in 1..12) return null
        val code = CODES[lunarYear - MIN_YEAR]
        // Turns the month number and leap flag into a position in the year's month sequence, where
        // the leap month and every later month are shifted by one.
        val index = indexOf(code, month, leap)
        if (index < 0) return null
        return monthLength(code, index)
    }

    /**
     * 将公历日期换为农历日期。
     */
    override fun fromSolar(date: LocalDate): LunarDate {
        val epochDay = date.toEpochDay()
        // The upper bound is exclusive because NEW_YEAR has one more entry than CODES; its last
        // element is the New Year after the final table year.
        if (epochDay in NEW_YEAR.first()..<NEW_YEAR.last()) {
            // 找到所属农历年：NEW_YEAR[lo] <= epochDay < NEW_YEAR[lo + 1]
            var lo = 0
            var hi = CODES.size - 1
            while (lo < hi) {
                // Rounding mid up stops lo = mid from looping forever when hi is lo + 1. The
                // search ends on the largest index whose New Year is not after the date.
                val mid = (lo + hi + 1) ushr 1
                if (NEW_YEAR[mid] <= epochDay) lo = mid else hi = mid - 1
            }
            val code = CODES[lo]
            val leapMonth = code and 0xF
            var remaining = (epochDay - NEW_YEAR[lo]).toInt()
            var monthIndex = 0
            // remaining starts as the day offset from New Year, and subtracting month lengths in
            // order leaves the zero-based day in monthIndex. The loop stays within the year
            // because the date comes before the next New Year.
            while (remaining >= monthLength(code, monthIndex)) {
                remaining -= monthLength(code, monthIndex)
                monthIndex++
            }
            val isLeap = leapMonth != 0 && monthIndex == leapMonth
            // 闰月及其后的月份序号比月份数字大 1
            val month = when {
                // Example with leap month 4: slot 3 is month 4, slot 4 is leap month 4 and slot 5
                // is month 5. From the leap slot onward, the month number equals the slot index.
                leapMonth != 0 && monthIndex >= leapMonth -> monthIndex
                else -> monthIndex + 1
            }
            return LunarDate(
                year = lo + MIN_YEAR,
                month = month,
                day = remaining + 1,
                leap = isLeap,
            )
        }
        return fallback?.fromSolar(date)
            ?: throw IllegalArgumentException("农历表范围外的日期：$date")
    }

    /**
     * 将农历日期换为公历。农历日期不存在（如平月无 30 日、或指定无对应的闰月）则返回 null。
     */
    override fun toSolar(year: Int, month: Int, day: Int, leap: Boolean): LocalDate? {
        // There is no fallback here, so years outside the table give null.
        if (year !in MIN_YEAR..MAX_YEAR || month !in 1..12 || day < 1) return null
        val code = CODES[year - MIN_YEAR]
        val index = indexOf(code, month, leap)
        if (index < 0) return null
        if (day > monthLength(code, index)) return null
        var epochDay = NEW_YEAR[year - MIN_YEAR]
        // Adds the lengths of all earlier slots, including a leap month that comes before this
        // one.
        for (i in 0..<index) epochDay += monthLength(code, i)
        epochDay += day - 1
        return LocalDate.ofEpochDay(epochDay)
    }

    companion object {
        const val MIN_YEAR = 1900
        const val MAX_YEAR = 2100

        /**
         * 计算指定 [month]（+[leap]）在某年表项 [code] 中的月份序号（正月为 0）。
         * 不存在则返回 -1。
         */
        private fun indexOf(code: Int, month: Int, leap: Boolean): Int {
            val leapMonth = code and 0xF
            // A leap request only succeeds for the year's own leap month, whose slot sits right
            // after the regular month, at index month.
            if (leap) return if (leapMonth == month) month else -1
            return when {
                leapMonth == 0 -> month - 1
                // Months up to the leap month keep index month-1, and later months move back one
                // slot. With leap month 4, month 5 gives index 5.
                month <= leapMonth -> month - 1
                else -> month
            }
        }

        /** 某年总月数：平年 12，闰年 13。 */
        private fun monthCount(code: Int): Int = if (code and 0xF == 0) 12 else 13

        /** 表项第 [index] 月（从 0 起）的天数：第 index+4 位为 1 即 30 天，否则 29 天。 */
        private fun monthLength(code: Int, index: Int): Int =
            if ((code shr (index + 4)) and 0x1 == 1) 30 else 29

        /** 1900-2100 的农历数据。 */
        private val CODES = intArrayOf(93480, 29984, 59984, 91301, 25776, 43440, 87396, 22176, 46480, 95522, 29984, 111190, 45648, 42160, 84661, 10960, 22192, 46738, 55952, 121127, 59680, 53840, 107733, 42336, 11104, 88916, 27968, 60048, 125218, 59680, 53862, 21168, 42352, 76645, 46496, 27968, 60563, 29840, 92471, 43312, 21168, 42422, 43728, 22176, 111956, 47680, 46224, 108850, 43344, 86743, 21344, 43728, 88741, 23328, 55888, 119971, 54432, 43352, 43376, 21856, 43862, 44368, 27936, 59988, 59984, 25760, 51571, 43440, 87463, 22176, 46736, 95525, 46368, 45648, 91316, 42160, 84664, 10960, 22224, 46742, 55952, 55584, 119380, 53840, 107738, 42336, 11104, 23382, 27984, 60048, 125221, 59680, 53856, 42339, 42352, 85352, 13728, 27984, 93333, 29840, 26928, 86708, 21168, 42416, 87458, 22176, 111959, 47680, 46224, 108853, 43344, 21200, 43732, 43856, 88745, 23840, 55888, 119974, 54432, 51536, 86756, 21856, 43856, 88866, 27936, 59990, 29264, 25776, 51573, 51888, 21920, 44387, 46736, 95531, 46368, 45648, 107702, 42160, 19120, 21941, 23248, 46752, 111906, 55584, 119383, 53840, 42320, 84693, 19296, 23376, 55971, 60560, 125224, 59680, 53856, 42342, 42352, 21856, 27988, 30032, 29840, 59699, 26928, 86711, 21168, 42416, 87461, 22176, 46672, 95396, 46240, 108888, 43344, 21200, 43734, 43856, 23200, 47700, 55888, 54432, 117075, 51552, 103655, 21856, 43856, 88869, 27936, 59984, 58532, 26800, 51576, 19120, 21936, 44390, 46752, 29984, 94804, 46160, 43184, 84402, 19120)

        /**
         * [NEW_YEAR][i] 为 [MIN_YEAR]+i 年春节（正月初一）的 epochDay。
         *
         * 由 [CODES] 按编码法展开每年天数相加得出。
         * 语义为日期序列化天数（非具体时刻），不存在时区/DST 问题。
         */
        private val NEW_YEAR: LongArray = LongArray(CODES.size + 1).also { years ->
            years[0] = LocalDate.of(MIN_YEAR, 1, 31).toEpochDay()
            // Entry i+1 adds the summed lengths of the 12 or 13 months in code i to entry i.
            for (i in CODES.indices) {
                val code = CODES[i]
                var sum = 0
                for (j in 0..<monthCount(code)) sum += monthLength(code, j)
                years[i + 1] = years[i] + sum
            }
        }
    }
}
