/*
 * Immutable UI row for a person whose contact reminder is overdue.
 */
package io.github.ixveren.jiarenxia.ui.reminder

data class ContactDueRow(
    val personId: String,
    val label: String,
    /** 距上次联系天数；可为 null。 */
    val daysSinceLast: Int?,
    /** 逾期天数。 */
    val overdueDays: Int,
)
