/*
 * Binds a view model to dismissError as a zero-argument function reference, with arity 0 and flags
 * 0.
 */
package io.github.ixveren.jiarenxia.ui.mine

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionNaming")
internal class DismissErrorReference(viewModel: Any) :
    FunctionReferenceImpl(
        0,
        viewModel,
        UpdateViewModel::class.java,
        "dismissError",
        "dismissError()V",
        0,
    ),
    Function0<Any?> {
    /**
     * Forwards to the bound receiver's dismissError; the cast throws unless the receiver is an
     * UpdateViewModel.
     */
    override fun invoke() {
        (receiver as UpdateViewModel).dismissError()
    }
}
