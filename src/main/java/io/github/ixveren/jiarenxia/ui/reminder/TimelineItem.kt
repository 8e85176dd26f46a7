package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.domain.DateRow
import io.github.ixveren.jiarenxia.domain.tomb.TombEvent
import io.github.ixveren.jiarenxia.reminder.BirthdayRow

import java.time.LocalDate

/**
 * A timeline entry that can be a task, a birthday, a date, or a
 * tomb-sweeping day, each with its [date].
 */
private sealed interface TimelineItem {
    /**
     * Each getter reads the wrapped row's own date without caching: the due date, the next solar
     * birthday, the occurrence or the event date.
     */
    val date: LocalDate

    class Task(val row: TaskRow) : TimelineItem {
        override val date: LocalDate get() = row.dueDate
    }

    class Bday(val row: BirthdayRow) : TimelineItem {
        override val date: LocalDate get() = row.nextSolar
    }

    class DateItem(val row: DateRow) : TimelineItem {
        override val date: LocalDate get() = row.occurrence
    }

    class Tomb(val event: TombEvent) : TimelineItem {
        override val date: LocalDate get() = event.date
    }
}
