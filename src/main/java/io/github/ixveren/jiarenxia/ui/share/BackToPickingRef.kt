/*
 * Exposes the share-scope view model's backToPicking action as a plain callback.
 */
package io.github.ixveren.jiarenxia.ui.share

internal fun backToPickingRef(viewModel: ShareScopeViewModel): () -> Unit = viewModel::backToPicking
