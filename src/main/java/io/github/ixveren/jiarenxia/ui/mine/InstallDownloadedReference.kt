/*
 * Presents an UpdateViewModel's installDownloaded as a bound zero-argument function reference
 * carrying its name and signature.
 */
package io.github.ixveren.jiarenxia.ui.mine

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionNaming")
internal class InstallDownloadedReference(viewModel: Any) :
    FunctionReferenceImpl(
        0,
        viewModel,
        UpdateViewModel::class.java,
        "installDownloaded",
        "installDownloaded()V",
        0,
    ),
    Function0<Any?> {
    /**
     * This class only checks the receiver type here, so an object of the wrong type throws on
     * invoke.
     */
    override fun invoke() {
        (receiver as UpdateViewModel).installDownloaded()
    }
}
