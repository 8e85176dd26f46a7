package io.github.ixveren.jiarenxia.ui.reminder

/** 第一层 update：将「已看」输入取反后写入状态。 */
internal fun withSeenToggled(state: ReminderUiState, seen: Boolean) = state.copy(showReminderGuide = !seen)
