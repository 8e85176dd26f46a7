/*
 * Keeps the call button's row content, a phone icon, a 6 dp gap and a text label, in one shared
 * composable lambda.
 */
package io.github.ixveren.jiarenxia.ui.elder

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icon's content description is null, so the text beside it labels the button.
 */
internal val callButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Call, null)
    Spacer(Modifier.width(6.dp))
    Text("打电话")
}
