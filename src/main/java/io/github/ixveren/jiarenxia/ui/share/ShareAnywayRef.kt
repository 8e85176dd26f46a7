/*
 * Exposes the share-scope view model's shareAnyway action as a plain callback.
 */
package io.github.ixveren.jiarenxia.ui.share

internal fun shareAnywayRef(viewModel: ShareScopeViewModel): () -> Unit = viewModel::shareAnyway
