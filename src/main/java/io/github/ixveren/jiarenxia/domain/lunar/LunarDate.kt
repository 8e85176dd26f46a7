/*
 * Lunar date fields, with leap marking a leap month.
 */
package io.github.ixveren.jiarenxia.domain.lunar

data class LunarDate(val year: Int, val month: Int, val day: Int, val leap: Boolean)
