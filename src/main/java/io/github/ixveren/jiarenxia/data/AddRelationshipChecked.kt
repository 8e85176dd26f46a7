/*
 * Checks one relationship and inserts it only when validation passes, reporting the result through
 * the caller's error holder.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import kotlin.jvm.internal.Ref

/**
 * 插入一条新关系；先校验（直系间互斥等），校验结果写入 [error]，不通过则不插入。
 */
private suspend fun FamilyRepositoryImpl.addRelationshipChecked(
    error: Ref.ObjectRef<FamilyError?>,
    spec: RelationshipSpec,
    now: Long,
    id: String,
) {
    // Always overwritten, so null here means the spec passed.
    error.element = validateRelationship(spec)
    if (error.element == null) {
        insertRelationship(spec, now, id)
    }
}
