package io.github.ixveren.jiarenxia.ui.person

/** 到点提醒的提示状态。 */
enum class MedOnTimeHint { NONE, NOTIFICATIONS_OFF, EXACT_ALARM_MISSING }
