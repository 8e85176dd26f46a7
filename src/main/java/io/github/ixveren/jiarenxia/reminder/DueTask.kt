/*
 * Pairs a family task with its days remaining until due.
 */
package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.FamilyTask

data class DueTask(
    val task: FamilyTask,
    /** 距到期天数 */
    val daysBefore: Int,
)
