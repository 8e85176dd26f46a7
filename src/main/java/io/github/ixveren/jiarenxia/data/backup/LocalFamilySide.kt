package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge

/** 读取本地当前家族成员 + 电话 + 关系 + 重要日期 + 偏好 + 提醒选择，组成 FamilyMerge.Side。 */
suspend fun BackupManager.localFamilySide(): FamilyMerge.Side = FamilyMerge.Side(
    persons = db.personDao().getAll(),
    phones = db.phoneNumberDao().getAll(),
    relationships = db.relationshipDao().getAll(),
    dates = db.importantDateDao().getAllDates(),
    prefs = db.reminderPreferenceDao().getAll(),
    offsets = db.reminderOffsetDao().getAll(),
)
