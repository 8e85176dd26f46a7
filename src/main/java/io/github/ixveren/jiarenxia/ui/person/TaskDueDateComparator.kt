/*
 * Orders tasks by the due date that TaskSchedule works out for each task.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.reminder.TaskSchedule

/** 按到期日升序；到期日为 null 的排在最前。 */
internal class TaskDueDateComparator : Comparator<FamilyTask> {
    /**
     * compareValues uses the due date's natural order, so its type must be Comparable.
     */
    override fun compare(a: FamilyTask, b: FamilyTask): Int =
        compareValues(TaskSchedule.dueDate(a), TaskSchedule.dueDate(b))
}
