package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.ReminderPreference

/** 家人生日条目：成员、生日值与提醒设置。 */
data class BirthdayEntry(
    val person: Person,
    val birthday: BirthdayValue,
    val reminderEnabled: Boolean,
    /** 提醒提前量；默认取 [ReminderPreference.DEFAULT_OFFSETS]。 */
    val reminderOffsets: Set<Int> = ReminderPreference.DEFAULT_OFFSETS,
    /** 生日数据点 id，缺省为空串。 */
    val dateId: String = "",
)
