/*
 * Inserts a batch of relationships in list order, validating each first and throwing TxAbort on
 * the first failure.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.RelationshipSpec

/**
 * 创建关系专用：批量插入关系（逐条校验，不通过抛 [FamilyRepositoryImpl.TxAbort]）；
 * 之后把 [customTitle] 写入 [customTitleFor] 的观察者头衔。
 */
internal suspend fun FamilyRepositoryImpl.addRelationshipsChecked(
    specs: List<RelationshipSpec>,
    now: Long,
    customTitleFor: String?,
    customTitle: String?,
) {
    specs.forEach { spec ->
        validateRelationship(spec)?.let { throw FamilyRepositoryImpl.TxAbort(it) }
        insertRelationship(spec, now)
    }
    // Reached only when every spec passed, and runs even for an empty list.
    upsertObserverTitle(customTitleFor, customTitle, now)
}
