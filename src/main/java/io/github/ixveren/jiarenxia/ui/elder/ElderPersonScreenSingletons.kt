/*
 * Holds person-screen composable pieces as top-level lambdas, so each is created once and reused
 * wherever it is passed.
 */
package io.github.ixveren.jiarenxia.ui.elder

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The arrow has a content description, so screen readers can announce it.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回")
}

/**
 * This call button body is text only, without the home screen's icon.
 */
internal val callButtonText: @Composable RowScope.() -> Unit = {
    Text("打电话")
}

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy-list item's content.
 */
internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(32.dp))
}
