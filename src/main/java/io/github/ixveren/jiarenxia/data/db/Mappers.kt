/*
 * Extension functions converting Room entities to core model objects, and for persons and phone
 * numbers back again; every call passes constructor arguments by position, so they must stay in
 * the classes' declared order.
 */
package io.github.ixveren.jiarenxia.data.db

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDate
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.PhoneNumber
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.ReminderPreference

fun PersonEntity.toModel() = Person(id, name, gender, avatarPath, note, livingStatus, isSelf, siblingRank, createdAt, updatedAt)
fun Person.toEntity() = PersonEntity(id, name, gender, avatarPath, note, livingStatus, isSelf, siblingRank, createdAt, updatedAt)

fun PhoneNumberEntity.toModel() = PhoneNumber(id, personId, number, label, status, isPrimary, note, createdAt, updatedAt)
fun PhoneNumber.toEntity() = PhoneNumberEntity(id, personId, number, label, status, isPrimary, note, createdAt, updatedAt)

fun RelationshipEntity.toModel() = Relationship(id, sourcePersonId, targetPersonId, type, relativeAgeOrder, createdAt, updatedAt)

/**
 * Year, month and day are packed into a PartialDate, passing the nullable year through unchanged.
 */
fun ImportantDateEntity.toModel() = ImportantDate(
    id, personId, type, PartialDate(year, month, day), calendarType, isLeapMonth, note, createdAt, updatedAt,
)

/**
 * Keeps only the date, calendar and leap-month flag, dropping id, person, type, note and
 * timestamps.
 */
fun ImportantDateEntity.toBirthdayValue() = BirthdayValue(
    date = PartialDate(year, month, day),
    calendar = calendarType,
    leapMonth = isLeapMonth,
)

/**
 * The caller supplies offsets; every other field comes from the entity.
 */
fun ReminderPreferenceEntity.toModel(offsets: Set<Int>) =
    ReminderPreference(id, importantDateId, enabled, offsets, createdAt, updatedAt)
