/*
 * Holds a partial date, by default solar with leapMonth set false.
 */
package io.github.ixveren.jiarenxia.core.model

data class BirthdayValue(
    val date: PartialDate,
    val calendar: CalendarType = CalendarType.SOLAR,
    val leapMonth: Boolean = false,
)
