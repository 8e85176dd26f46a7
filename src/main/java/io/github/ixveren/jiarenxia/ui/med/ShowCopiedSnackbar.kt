/*
 * Shows the copied snackbar and suspends until it is dismissed.
 */
package io.github.ixveren.jiarenxia.ui.med

import androidx.compose.material3.SnackbarHostState

/**
 * 复制后的反馈：弹出"已复制"提示。
 */
internal suspend fun showCopiedSnackbar(snack: SnackbarHostState) {
    snack.showSnackbar("已复制")
}
