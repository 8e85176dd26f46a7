/*
 * Creates a new relative with phones, birthdays and relationships in one pass, binding each
 * relationship spec to the new id before validating it.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.RelationshipSpec

/**
 * 创建关系专用：一次性插入新人物 + 电话 + 多个生日 + 关系。
 */
internal suspend fun FamilyRepositoryImpl.createRelativeChecked(
    id: String,
    draft: PersonDraft,
    now: Long,
    specs: List<RelationshipSpec>,
    customTitle: String?,
) {
    insertPerson(id, draft, isSelf = false, now = now)
    insertPhones(id, draft.phones, now)
    draft.birthdays.list.forEach { createBirthdayWithPreference(id, it, now) }
    specs.forEach { spec ->
        val bound = spec.bindNew(id)
        // The first invalid spec throws TxAbort after the person, phones, birthdays and any
        // earlier relationships have already been inserted.
        validateRelationship(bound)?.let { throw FamilyRepositoryImpl.TxAbort(it) }
        insertRelationship(bound, now)
    }
    // 把自定头衔写入新人物的观察者头衔
    upsertObserverTitle(id, customTitle, now)
}
