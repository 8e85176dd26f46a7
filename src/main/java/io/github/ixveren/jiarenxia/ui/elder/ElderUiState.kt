package io.github.ixveren.jiarenxia.ui.elder

import io.github.ixveren.jiarenxia.domain.elder.ElderHome

/** 长辈大字页数据。 */
data class ElderUiState(
    val loading: Boolean = true,
    val headerLine: String = "",
    val medPlan: List<ElderMedPlan> = emptyList(),
    val upcoming: List<ElderHome.UpcomingRow> = emptyList(),
    val members: List<ElderHome.MemberRow> = emptyList(),
    val defaultNumbers: Map<String, String> = emptyMap(),
)
