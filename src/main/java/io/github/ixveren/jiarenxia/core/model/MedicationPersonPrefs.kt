package io.github.ixveren.jiarenxia.core.model

/**
 * 单个家庭成员的用药提醒配置：服药/临期提醒开关 + 准点提醒开关。
 *
 * - courseRefillEnabled：该成员的服药/临期提醒（默认开）。
 * - onTimeEnabled：该成员的准点提醒；null 表示从未显式配置。
 */
data class MedicationPersonPrefs(
    val personId: String,
    val courseRefillEnabled: Boolean = true,
    val onTimeEnabled: Boolean? = null,
)
