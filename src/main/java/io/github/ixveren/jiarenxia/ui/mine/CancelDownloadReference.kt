/*
 * Adapts an UpdateViewModel into a bound, zero-argument function reference that names
 * cancelDownload and runs it when invoked.
 */
package io.github.ixveren.jiarenxia.ui.mine

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionNaming")
internal class CancelDownloadReference(viewModel: Any) :
    FunctionReferenceImpl(
        0,
        viewModel,
        UpdateViewModel::class.java,
        "cancelDownload",
        "cancelDownload()V",
        0,
    ),
    Function0<Any?> {
    /**
     * The receiver must be an UpdateViewModel; any other object fails with ClassCastException only
     * at this call.
     */
    override fun invoke() {
        (receiver as UpdateViewModel).cancelDownload()
    }
}
