/*
 * Records one dated event for a person by personId, defaulting to a solar-calendar birthday when
 * type and calendar are omitted.
 */
package io.github.ixveren.jiarenxia.core.model

data class ImportantDate(
    val id: String,
    val personId: String,
    val type: ImportantDateType = ImportantDateType.BIRTHDAY_SOLAR,
    val date: PartialDate,
    val calendarType: CalendarType = CalendarType.SOLAR,
    val isLeapMonth: Boolean = false,
    val note: String? = null,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)
