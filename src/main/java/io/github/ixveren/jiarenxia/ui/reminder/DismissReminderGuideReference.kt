/*
 * Binds dismissReminderGuide to one view-model receiver as a no-argument callable.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import kotlin.jvm.internal.FunctionReferenceImpl

private class DismissReminderGuideReference(receiver: Any) : FunctionReferenceImpl(0, receiver, ReminderViewModel::class.java, "dismissReminderGuide", "dismissReminderGuide()V", 0), Function0<Any?> {
    /**
     * Casts the stored receiver on every call.
     */
    override fun invoke() = (receiver as ReminderViewModel).dismissReminderGuide()
}
