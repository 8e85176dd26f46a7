package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.toModel
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl : FamilyRepository {

    // Collects the owner's children that the other person could share as a parent. A child is
    // skipped when the other person is already one of its parents, when one of its parents
    // has the other person's gender, or when the child itself can't be loaded.
    private suspend fun commonChildCandidates(
        owner: PersonEntity,
        other: PersonEntity
    ): List<CommonChildCandidate> =
        relDao.getChildRecords(owner.id)
            .mapNotNull { rel ->
                val parentRecords = relDao.getParentRecords(rel.targetPersonId)
                // Skips children the other person already parents, so no child is offered twice.
                if (parentRecords.any { parent -> parent.sourcePersonId == other.id }) {
                    return@mapNotNull null
                }
                // The owner is among each child's parents, so when the owner shares the other
                // person's gender, every child is skipped. A parent that can't be loaded never
                // matches.
                if (parentRecords.any { parent ->
                        personDao.getById(parent.sourcePersonId)?.gender == other.gender
                    }
                ) {
                    return@mapNotNull null
                }
                // Any gender other than MALE gets the second label.
                personDao.getById(rel.targetPersonId)?.let { child ->
                    CommonChildCandidate(
                        child.toModel(),
                        owner.id,
                        if (child.gender == Gender.MALE) "儿子" else "女儿"
                    )
                }
            }
}
