/*
 * Fixed day counts for home-visit intervals, with Chinese labels.
 */
package io.github.ixveren.jiarenxia.data

/** Home-visit intervals in days, sorted ascending. */
object HomeIntervals {
  const val MONTH = 30
  const val TWO_MONTHS = 60
  const val QUARTER = 90
  const val HALF_YEAR = 180
  const val YEAR = 365

  val ALL: List<Int> = listOf(MONTH, TWO_MONTHS, QUARTER, HALF_YEAR, YEAR)

  /**
   * Counts outside the presets fall back to a generic label, so 45 gives "每 45 天".
   */
  fun label(days: Int): String = when (days) {
    MONTH -> "每月"
    TWO_MONTHS -> "每两个月"
    QUARTER -> "每季度"
    HALF_YEAR -> "每半年"
    YEAR -> "每年"
    else -> "每 $days 天"
  }
}
