/*
 * Shows a snackbar saying no app can open the link, suspending until dismissed.
 */
package io.github.ixveren.jiarenxia.ui.checklist

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNoOpenAppSnackbar(snack: SnackbarHostState) {
    snack.showSnackbar("没有可以打开链接的应用")
}
