package io.github.ixveren.jiarenxia.data

import kotlin.jvm.internal.Ref

/**
 * Extracted block for deleting a person: gets avatar path, deletes
 * the person row. Refuses missing persons and the self person.
 */
private suspend fun FamilyRepositoryImpl.deletePersonBlock(
    id: String,
    result: Ref.ObjectRef<FamilyResult<Unit>>,
    avatarPath: Ref.ObjectRef<String?>,
) {
    val entity = personDao.getById(id)
    when {
        entity == null -> result.element = FamilyResult.Failure(FamilyError.PersonNotFound)
        entity.isSelf -> result.element = FamilyResult.Failure(FamilyError.CannotDeleteSelf)
        else -> {
            // Read the avatar path before deleting so the caller still gets it; avatarPath stays
            // untouched on both failure branches.
            avatarPath.element = entity.avatarPath
            personDao.deleteById(id)
        }
    }
}
