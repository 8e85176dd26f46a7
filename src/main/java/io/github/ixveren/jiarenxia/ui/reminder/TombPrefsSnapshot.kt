package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.domain.tomb.TombDay

/** 扫墓：五项偏好合并为一个快照。 */
internal fun tombPrefsSnapshot(
    enabled: Boolean,
    days: Set<TombDay>,
    offset: Int,
    excluded: Set<String>,
    included: Set<String>,
) = ReminderViewModel.TombPrefSnapshot(enabled, days, offset, excluded, included)
