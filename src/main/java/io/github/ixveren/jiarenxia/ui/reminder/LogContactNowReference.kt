/*
 * Binds logContactNow to one view-model receiver as a callable taking a String, a ContactMethod
 * and a nullable String.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.core.model.ContactMethod
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor gives the JVM signature: a String, a ContactMethod and a String, with a void
 * return.
 */
private class LogContactNowReference(receiver: Any) : FunctionReferenceImpl(3, receiver, ReminderViewModel::class.java, "logContactNow", "logContactNow(Ljava/lang/String;Lio/github/ixveren/jiarenxia/core/model/ContactMethod;Ljava/lang/String;)V", 0), Function3<String, ContactMethod, String?, Any?> {
    /**
     * Casts the receiver and forwards all three arguments in order.
     */
    override fun invoke(p1: String, p2: ContactMethod, p3: String?) = (receiver as ReminderViewModel).logContactNow(p1, p2, p3)
}
