package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import javax.inject.Inject
import javax.inject.Singleton

// This file is an excerpt of FamilyRepositoryImpl. It holds the phone-number sync step,
// which reconciles a person's stored phone numbers with the drafts given by the caller.
// Members used here but declared elsewhere in the class:
//   private val phoneDao: PhoneNumberDao
//   fun String.cleanNote(): String
@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val ids: IdGenerator,
) : FamilyRepository {

    private suspend fun syncPhones(personId: String, phones: List<PhoneDraft>, now: Long) {
        val dao = phoneDao
        val existing = dao.getForPerson(personId)
        val existingById = existing.associateBy { it.id }
        val incomingIds = phones.mapNotNull { it.id }.toSet()
        // Stored rows whose id no draft carries are deleted, so drafts with a null id never keep
        // an existing row.
        val removed = existing.filter { it.id !in incomingIds }.map { it.id }
        if (removed.isNotEmpty()) {
            dao.deleteByIds(removed)
        }

        // Drafts whose id is unknown are left out here and inserted in the third pass under a
        // fresh id.
        val matched = phones.map { draft -> draft to draft.id?.let { existingById[it] } }
            .filter { (_, match) -> match != null }

        // 第一轮：号码有变化的旧记录先改成临时号码。
        for ((draft, match) in matched) {
            // Moving changed rows to a per-id placeholder first means two rows swapping numbers
            // never hold the same number at once.
            if (match!!.number != draft.number.trim()) {
                dao.update(match.copy(number = "__tmp__${match.id}", updatedAt = now))
            }
        }
        // 第二轮：正式写入目标号码与状态。
        for ((draft, match) in matched) {
            // Every matched row is rewritten, and a non-ACTIVE status always clears isPrimary.
            dao.update(match!!.copy(
                number = draft.number.trim(),
                label = draft.label,
                status = draft.status,
                isPrimary = draft.isPrimary && draft.status == PhoneStatus.ACTIVE,
                note = draft.note.cleanNote(),
                updatedAt = now,
            ))
        }
        // 第三轮：插入新增的号码。
        phones.forEachIndexed { index, draft ->
            if (draft.id == null || draft.id !in existingById) {
                // New rows sort after earlier saves, e.g. now=1000 and index 2 give sortOrder
                // 1002; matched rows keep their sortOrder.
                dao.insert(PhoneNumberEntity(
                    id = ids.newId(),
                    personId = personId,
                    number = draft.number.trim(),
                    label = draft.label,
                    status = draft.status,
                    isPrimary = draft.isPrimary && draft.status == PhoneStatus.ACTIVE,
                    note = draft.note.cleanNote(),
                    sortOrder = now + index,
                    updatedAt = now,
                ))
            }
        }
    }
}
