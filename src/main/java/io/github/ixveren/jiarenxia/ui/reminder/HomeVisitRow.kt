/*
 * Immutable row for one home-visit plan, keeping member ids together with their display strings.
 */
package io.github.ixveren.jiarenxia.ui.reminder

data class HomeVisitRow(
    val planId: String,
    val label: String,
    /** 成员人物 id。 */
    val memberIds: List<String>,
    val memberValue: String,
    val intervalDays: Int,
    val intervalLabel: String,
    val lastVisitText: String,
)
