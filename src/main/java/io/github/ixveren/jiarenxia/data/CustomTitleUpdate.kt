/*
 * Sets, replaces or clears the custom title that the self person uses for another person, and
 * reports failures through the shared error ref.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.db.CustomTitleEntity
import kotlin.jvm.internal.Ref

internal class CustomTitleUpdate(
    private val repository: FamilyRepositoryImpl,
    private val targetId: String,
    private val error: Ref.ObjectRef<FamilyError?>,
    private val trimmed: String,
) {
    suspend fun run() {
        val self = repository.personDao.getSelf()
        val target = repository.personDao.getById(targetId)
        // Both the self person and the target must exist, and a missing one reports
        // PersonNotFound.
        if (self == null || target == null) {
            error.element = FamilyError.PersonNotFound
            return
        }
        if (target.isSelf) {
            error.element = FamilyError.CustomTitleOnSelf
            return
        }
        // An empty trimmed title deletes the pair's title instead of storing an empty one.
        if (trimmed.isEmpty()) {
            repository.customTitleDao.delete(self.id, targetId)
        } else if (trimmed.length > 12) {
            error.element = FamilyError.InvalidCustomTitle
        } else {
            val now = repository.clock.now()
            val existing = repository.customTitleDao.getForPair(self.id, targetId)
            // A repeat set keeps the existing id and creation time, so only the text and the last
            // timestamp change.
            repository.customTitleDao.upsert(
                CustomTitleEntity(
                    existing?.id ?: repository.ids.newId(),
                    self.id,
                    targetId,
                    trimmed,
                    existing?.createdAt ?: now,
                    now,
                )
            )
        }
    }
}
