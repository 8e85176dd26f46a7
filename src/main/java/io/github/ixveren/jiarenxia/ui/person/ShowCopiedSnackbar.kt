package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the copy-confirmation snackbar is dismissed or times out.
 */
internal suspend fun showCopiedSnackbar(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("已复制")
}
