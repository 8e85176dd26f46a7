/*
 * Suspends on the given host until its fixed snackbar message is dismissed.
 */
package io.github.ixveren.jiarenxia.ui.mine

import androidx.compose.material3.SnackbarHostState

/** 当前系统没有可打开该链接的应用时给出提示。 */
internal suspend fun showNoLinkAppSnackbar(snack: SnackbarHostState) {
    snack.showSnackbar(message = "没有可以打开链接的应用")
}
