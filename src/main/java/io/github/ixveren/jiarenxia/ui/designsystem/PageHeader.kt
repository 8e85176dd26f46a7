/*
 * Draws a full-width header whose background reaches up under the status bar. The caller's content
 * is inset below the status bar and then by contentPadding, which defaults to 20dp on the sides
 * and 16dp on the top and bottom.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxColors

/**
 * 顶层 Tab 页头：铺满宽度的 pageHeaderBackground 底色 + statusBarsPadding，
 * 让状态栏与页头融为一体。
 */
@Composable
fun PageHeader(
    contentPadding: PaddingValues = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 16.dp),
    content: @Composable () -> Unit,
) {
    // Colors come from the theme's composition local, so the header follows whichever color set is
    // provided above it.
    val jrx = LocalJrxColors.current
    // Background is set on the outer Box before any padding, so it covers the status bar inset and
    // the content padding too.
    Box(modifier = Modifier.fillMaxWidth().background(jrx.pageHeaderBackground)) {
        // content 放在 statusBarsPadding 的**内层**：底色铺满状态栏，内容落在状态栏之下
        Box(modifier = Modifier.statusBarsPadding().padding(contentPadding)) {
            content()
        }
    }
}
