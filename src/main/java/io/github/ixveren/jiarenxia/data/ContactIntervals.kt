/*
 * Turns contact intervals in days into spoken labels, and ALL lists the five preset intervals from
 * shortest to longest.
 */
package io.github.ixveren.jiarenxia.data

/**
 * 给「每隔多久联系一次」提供统一口语化标签：周 / 两周 / 月 / 两月 / 季度。
 */
object ContactIntervals {
    const val WEEK = 7
    const val TWO_WEEKS = 14
    const val MONTH = 30
    const val TWO_MONTHS = 60
    const val QUARTER = 90

    val ALL: List<Int> = listOf(WEEK, TWO_WEEKS, MONTH, TWO_MONTHS, QUARTER)

    /**
     * Values outside the presets, such as 10, get a generic label that shows the day count.
     */
    fun label(days: Int): String = when (days) {
        WEEK -> "每周"
        TWO_WEEKS -> "每两周"
        MONTH -> "每月"
        TWO_MONTHS -> "每两个月"
        QUARTER -> "每季度"
        else -> "每 $days 天"
    }
}
