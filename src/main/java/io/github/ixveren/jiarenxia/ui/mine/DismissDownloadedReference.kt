/*
 * Wraps a view model as a bound, zero-argument callable that reports dismissDownloaded as its
 * target and calls it.
 */
package io.github.ixveren.jiarenxia.ui.mine

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionNaming")
internal class DismissDownloadedReference(viewModel: Any) :
    FunctionReferenceImpl(
        0,
        viewModel,
        UpdateViewModel::class.java,
        "dismissDownloaded",
        "dismissDownloaded()V",
        0,
    ),
    Function0<Any?> {
    /**
     * The cast happens on every call, so a wrong receiver type throws here rather than at
     * construction.
     */
    override fun invoke() {
        (receiver as UpdateViewModel).dismissDownloaded()
    }
}
