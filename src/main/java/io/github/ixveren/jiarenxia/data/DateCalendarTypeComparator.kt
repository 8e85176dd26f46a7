package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity

/**
 * Orders important dates by their calendar type.
 */
internal class DateCalendarTypeComparator : Comparator<ImportantDateEntity> {
    /**
     * Uses the natural order of calendarType; nulls sort first.
     */
    override fun compare(a: ImportantDateEntity, b: ImportantDateEntity): Int =
        compareValues(a.calendarType, b.calendarType)
}
