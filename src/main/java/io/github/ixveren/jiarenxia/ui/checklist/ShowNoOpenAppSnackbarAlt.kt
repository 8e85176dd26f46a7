package io.github.ixveren.jiarenxia.ui.checklist

import androidx.compose.material3.SnackbarHostState

/**
 * Shows the same text as showNoOpenAppSnackbar and suspends until dismissed.
 */
internal suspend fun showNoOpenAppSnackbarAlt(snack: SnackbarHostState) {
    snack.showSnackbar("没有可以打开链接的应用")
}
