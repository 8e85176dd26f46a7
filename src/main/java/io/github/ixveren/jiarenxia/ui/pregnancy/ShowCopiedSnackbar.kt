/*
 * Shows a snackbar confirming the copy, suspending until it is dismissed.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCopiedSnackbar(snack: SnackbarHostState) {
  snack.showSnackbar("已复制，可以粘贴到微信")
}
