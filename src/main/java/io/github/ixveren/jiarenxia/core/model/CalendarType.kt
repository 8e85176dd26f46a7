/*
 * Names the two calendars, solar and lunar, a BirthdayValue can use.
 */
package io.github.ixveren.jiarenxia.core.model

enum class CalendarType {
    SOLAR,
    LUNAR,
}
