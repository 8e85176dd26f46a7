/*
 * Binds logHomeVisit to one view-model receiver as a callable taking a String.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import kotlin.jvm.internal.FunctionReferenceImpl

private class LogHomeVisitReference(receiver: Any) : FunctionReferenceImpl(1, receiver, ReminderViewModel::class.java, "logHomeVisit", "logHomeVisit(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    /**
     * Casts the receiver and forwards the argument unchanged.
     */
    override fun invoke(p0: String) = (receiver as ReminderViewModel).logHomeVisit(p0)
}
