/*
 * Adds a PARENT link from each listed parent to the self person through the BackupManager's
 * database, keyed by ids derived from selfId.
 */
package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity

/**
 * 为 [adoptParentIds] 中每个父辈写入 parent → [selfId] 的 PARENT 关系。id 用确定性前缀；
 * 若该 id 已在 [plan] 的关系中，或两人之间已有关系，则跳过。
 */
internal suspend fun BackupManager.adoptParentRelationships(
    plan: RestorePlan,
    adoptParentIds: List<String>,
    selfId: String,
) {
    // Holds only the plan's relationship ids, not rows inserted by this loop.
    val existingRelIds = plan.relationships.map { it.id }.toSet()
    // The index builds the id, e.g. selfId "a" with a second parent gives "share-adopt-a-1".
    adoptParentIds.forEachIndexed { i, parentId ->
        val rel = RelationshipEntity(
            id = "share-adopt-$selfId-$i",
            sourcePersonId = parentId,
            targetPersonId = selfId,
            type = RelationshipType.PARENT,
            relativeAgeOrder = null,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis(),
        )
        // Any row returned by getBetween for this pair skips the insert.
        if (rel.id !in existingRelIds && db.relationshipDao().getBetween(parentId, selfId).isEmpty()) {
            db.relationshipDao().insert(rel)
        }
    }
}
