/*
 * Links two people as spouses: validates a SPOUSE relationship, and on failure leaves the error in
 * the ref and stops; otherwise it inserts the relationship, then a date for person A with a
 * preference.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import kotlin.jvm.internal.Ref

/**
 * Extracted block for linkSpouse: validate, insert, anniversary date.
 */
internal suspend fun FamilyRepositoryImpl.linkSpouseBlock(
    personAId: String,
    personBId: String,
    error: Ref.ObjectRef<FamilyError?>,
    now: Long,
    dateType: ImportantDateType,
    value: BirthdayValue,
) {
    val spec = RelationshipSpec(personAId, personBId, RelationshipType.SPOUSE, null)
    error.element = validateRelationship(spec)
    // When validation fails, nothing is inserted, and the caller reads the reason from the error
    // ref.
    if (error.element != null) return

    insertRelationship(spec, now)

    val dateEntity = dateEntity(personAId, dateType, value, now)
    dateDao.insert(dateEntity)
    // Keyed by the new date's id, so this must run after that date is inserted.
    insertPreference(dateEntity.id, true, now, FamilyRepositoryImpl.defaultOffsets(dateType))
}
