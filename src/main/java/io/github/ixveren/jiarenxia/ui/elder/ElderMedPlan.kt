package io.github.ixveren.jiarenxia.ui.elder

/** 一个用药规划。 */
data class ElderMedPlan(val minute: Int, val text: String)
