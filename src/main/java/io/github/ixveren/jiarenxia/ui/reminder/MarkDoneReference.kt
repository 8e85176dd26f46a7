/*
 * Binds markDone to one view-model receiver as a callable taking one TaskRow.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import kotlin.jvm.internal.FunctionReferenceImpl

private class MarkDoneReference(receiver: Any) : FunctionReferenceImpl(1, receiver, ReminderViewModel::class.java, "markDone", "markDone(Lio/github/ixveren/jiarenxia/ui/reminder/TaskRow;)V", 0), Function1<TaskRow, Any?> {
    /**
     * The cast fails at call time if the receiver is not a ReminderViewModel.
     */
    override fun invoke(p0: TaskRow) = (receiver as ReminderViewModel).markDone(p0)
}
