/*
 * Gathers one person's phones, per-calendar birthday details and relationships into a single
 * value. The birthday and reminder shortcuts prefer the SOLAR entry and fall back to LUNAR.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.PhoneNumber
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.ReminderPreference

data class PersonDetail(
    val person: Person,
    val phones: List<PhoneNumber>,
    val birthdays: Map<CalendarType, BirthdayDetail>,
    val relationships: List<Relationship>,
) {
    /**
     * Recomputed on every access. The result is null when the map has neither a SOLAR nor a LUNAR
     * entry.
     */
    val birthday: BirthdayValue? get() = birthdays[CalendarType.SOLAR]?.value ?: birthdays[CalendarType.LUNAR]?.value
    val reminder: ReminderPreference? get() = birthdays[CalendarType.SOLAR]?.reminder ?: birthdays[CalendarType.LUNAR]?.reminder
}
