/*
 * Holds a birthday editor's inputs; of() fills the form from a stored BirthdayValue, and toValue()
 * builds one back for a chosen calendar.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.PartialDate

data class BirthdayFormState(
    val on: Boolean = false,
    val leapMonth: Boolean = false,
    val yearText: String = "",
    val yearUnknown: Boolean = false,
    val month: Int = 1,
    val day: Int = 1,
) {
    /**
     * Gives null when the form is off. A blank, unknown or non-numeric year becomes a null year,
     * so "19x" yields a yearless date, and leapMonth is kept only for LUNAR.
     */
    fun toValue(calendar: CalendarType): BirthdayValue? = if (!on) null else {
        BirthdayValue(
            PartialDate(if (yearUnknown || yearText.isBlank()) null else yearText.toIntOrNull(), month, day),
            calendar,
            leapMonth = calendar == CalendarType.LUNAR && leapMonth,
        )
    }
    /**
     * True only when the form is on and the year is known and parses as an integer.
     */
    fun complete(): Boolean = on && !yearUnknown && yearText.toIntOrNull() != null
    companion object {
        fun of(b: BirthdayValue): BirthdayFormState = BirthdayFormState(
            on = true, leapMonth = b.leapMonth, yearText = b.date.year?.toString().orEmpty(),
            yearUnknown = b.date.year == null, month = b.date.month, day = b.date.day,
        )
    }
}
