package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.domain.tomb.TombMourner
import io.github.ixveren.jiarenxia.domain.tomb.TombPrefs

/** UI state of the tomb-sweeping settings. */
data class TombSettingsUi(
    val days: Set<TombDay> = TombPrefs.DEFAULT_DAYS,
    val zhongyuanDay: Int = 15,
    val excluded: Set<String> = emptySet(),
    val included: Set<String> = emptySet(),
    val mourners: List<TombMourner> = emptyList(),
)
