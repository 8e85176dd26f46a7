package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.GenerationRules
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.db.PersonDao
import io.github.ixveren.jiarenxia.data.db.RelationshipDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    val personDao: PersonDao,
    val relDao: RelationshipDao,
) : FamilyRepository {

    companion object {
        val ALLOWED_OFFSETS: Set<Int> = ReminderPreference.ALLOWED_OFFSETS

        fun defaultOffsets(type: ImportantDateType): Set<Int> =
            ReminderPreference.defaultOffsetsFor(type)
    }

    // ---- Validation ----

    private class TxAbort(val error: FamilyError) : Exception()

    suspend fun validateRelationship(spec: RelationshipSpec): FamilyError? {
        val src = spec.sourcePersonId
        val tgt = spec.targetPersonId

        if (personDao.getById(src) == null) return FamilyError.PersonNotFound
        if (personDao.getById(tgt) == null) return FamilyError.PersonNotFound
        /**
         * Existence is checked first, so a missing id reports PersonNotFound even when both ids
         * are equal.
         */
        if (src == tgt) return FamilyError.SelfRelation

        // Duplicate pair
        if (relDao.getBetween(src, tgt).isNotEmpty()) return FamilyError.DuplicatePair

        when (spec.type) {
            RelationshipType.PARENT -> {
                val parents = relDao.getParentRecords(tgt)
                // Two parents is the cap; a third parent record for the same child is rejected.
                if (parents.size >= 2) return FamilyError.TooManyParents
                // Ancestor cycle: if tgt is already an ancestor of src (via parent chain)
                val ancestors = ancestorsOf(src)
                // A parent record's source is the parent, so if the target already sits above the
                // source, making the source its parent would close a loop.
                if (tgt in ancestors) return FamilyError.AncestorCycle
            }
            RelationshipType.SPOUSE -> {
                // Either side already having a spouse record blocks a new one.
                if (relDao.getSpouseRecords(src).isNotEmpty()) return FamilyError.SpouseAlreadyExists
                if (relDao.getSpouseRecords(tgt).isNotEmpty()) return FamilyError.SpouseAlreadyExists
            }
            else -> {}
        }

        val allSpecs = relDao.getAll().map { r ->
            RelationshipSpec(
                sourcePersonId = r.sourcePersonId,
                targetPersonId = r.targetPersonId,
                type = r.type,
                relativeAgeOrder = r.relativeAgeOrder
            )
        }
        if (GenerationRules.conflicts(allSpecs, spec)) return FamilyError.GenerationConflict

        /**
         * Null means every rule passed.
         */
        return null
    }

    // Breadth-first walk up the parent records; returns every ancestor of personId.
    private suspend fun ancestorsOf(personId: String): Set<String> {
        val result = mutableSetOf<String>()
        val queue = ArrayDeque<String>()
        queue.add(personId)
        while (queue.isNotEmpty()) {
            val currentId = queue.removeFirst()
            for (p in relDao.getParentRecords(currentId)) {
                // The set add is false for an already seen ancestor, so shared ancestors are
                // walked once and a looped chain still ends.
                if (result.add(p.sourcePersonId)) {
                    queue.add(p.sourcePersonId)
                }
            }
        }
        return result
    }

}
