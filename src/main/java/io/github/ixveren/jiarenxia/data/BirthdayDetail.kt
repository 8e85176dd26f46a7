package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ReminderPreference

/** 单个成员的生日信息：数据点 id、生日值与可选的提醒设置。 */
data class BirthdayDetail(val dateId: String, val value: BirthdayValue, val reminder: ReminderPreference?)
