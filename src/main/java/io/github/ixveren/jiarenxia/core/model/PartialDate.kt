package io.github.ixveren.jiarenxia.core.model

import java.time.LocalDate
import java.time.Year
import java.time.temporal.ChronoUnit

/**
 * 部分日期：允许 `[年]?` 可省、`月` `日` 必填。无年份时表示每年循环的 `MM-DD`。
 *
 * 2 月 29 日容错：当某年不存在该日时，按 2 月 28 日算。
 */
data class PartialDate(
    val year: Int?,
    val month: Int,
    val day: Int,
) {
    /** true 表示含年份；false 表示 MM-DD 纯循环日期。 */
    val isComplete: Boolean get() = year != null

    /** 合法性：月 1..12、日 1..该月天数（无年份时按闰年判定，2 月可到 29；有年份时按真实日历判定）。 */
    val isValid: Boolean
        get() {
            if (month !in 1..12) return false
            return try {
                // Without a year, leap year 2000 is used so that 02-29 counts as valid.
                val y = year ?: LEAP_YEAR_FOR_CHECK
                // Throws for a day that doesn't exist in that month, which returns false.
                LocalDate.of(y, month, day)
                true
            } catch (_: Exception) {
                false
            }
        }

    /**
     * 转成完整 LocalDate（仅当 [isComplete] 且 [isValid]）；否则 null。
     * 不做日期容错（如非闰年的 2 月 29 日返回 null）。
     */
    fun toLocalDateOrNull(): LocalDate? {
        if (!isComplete || !isValid) return null
        // isComplete has already been checked, so year is non-null here.
        return LocalDate.of(year!!, month, day)
    }

    /**
     * 在指定公历年份下，MM-DD 转具体日期。处理 2 月 29 日非闰年兜底：
     * - 2 月 29 日在非闰年 → 该年的 2 月 28 日。
     * 其它月日直接套用，不容错。
     */
    fun occurrenceIn(year: Int): LocalDate =
        if (month == 2 && day == 29 && !Year.isLeap(year.toLong())) {
            LocalDate.of(year, 2, 28)
        } else {
            // Throws for a date that doesn't exist in that year, such as 04-31, so only isValid
            // dates should reach here.
            LocalDate.of(year, month, day)
        }

    /**
     * @param today 基准日。
     * @return [today] 当天或之后的下一个周年日（当年剩余或次年同期）。
     */
    fun nextOccurrence(today: LocalDate): LocalDate {
        val thisYear = occurrenceIn(today.year)
        // A date falling today counts as today, giving 0 days; 02-29 seen from 2024-03-01 becomes
        // 2025-02-28.
        return if (thisYear >= today) thisYear else occurrenceIn(today.year + 1)
    }

    /** 距下一个周年日的天数（>=0）。 */
    fun daysUntilNext(today: LocalDate): Int {
        val next = nextOccurrence(today)
        return ChronoUnit.DAYS.between(today, next).toInt()
    }

    companion object {
        /** 闰年占位年份，用于「MM-DD 是否合法」校验（含 2 月 29 日）。 */
        private const val LEAP_YEAR_FOR_CHECK = 2000

        /**
         * 年龄先后判定（日期早的更年长）。任一方为空或无法转成完整日期时返回 null，
         * 表示无法判定。
         *
         * 日期更早 → OLDER；更晚 → YOUNGER；同日 → null。
         */
        fun compareSeniority(left: PartialDate?, right: PartialDate?): RelativeAgeOrder? {
            val l = left?.toLocalDateOrNull() ?: return null
            val r = right?.toLocalDateOrNull() ?: return null
            return when {
                // The earlier birth date means the person is older.
                l < r -> RelativeAgeOrder.OLDER
                l > r -> RelativeAgeOrder.YOUNGER
                else -> null  // 同日无法分先后
            }
        }
    }
}
