/*
 * Home-visit screen state; by default both lists are empty and the holiday nudge is on.
 */
package io.github.ixveren.jiarenxia.ui.reminder

data class HomeVisitUi(
    /** 是否展示节假日提示。 */
    val holidayNudge: Boolean = true,
    val homes: List<HomeVisitRow> = emptyList(),
    val candidates: List<HomeVisitCandidate> = emptyList(),
)
