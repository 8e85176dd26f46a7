/*
 * Creates the single self person with phones and birthdays, refusing if one already exists.
 */
package io.github.ixveren.jiarenxia.data

import kotlin.jvm.internal.Ref

/**
 * 创建「我」专用：检查唯一性（已存在时写入 [error] 并返回）+ 插入 isSelf=true + 电话 + 生日。
 */
private suspend fun FamilyRepositoryImpl.createSelfChecked(
    error: Ref.ObjectRef<FamilyError?>,
    id: String,
    draft: PersonDraft,
    now: Long,
) {
    // The check runs before any insert, so a refusal writes nothing; on success the error holder
    // is left untouched.
    if (personDao.getSelf() != null) {
        error.element = FamilyError.SelfAlreadyExists
        return
    }
    insertPerson(id, draft, isSelf = true, now = now)
    insertPhones(id, draft.phones, now)
    draft.birthdays.list.forEach { createBirthdayWithPreference(id, it, now) }
}
