/*
 * Draws two small birthday widgets: a calendar-style tile showing month and day, and a badge
 * counting the days until a date. Both read the current style from LocalJrxStyle and the custom
 * palette from LocalJrxColors. When the style is JIASHU they switch to seal colors and shapes;
 * otherwise they fall back to Material color-scheme roles.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxColors
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxStyle

/** 日历日期块：月份色块 + 大号日期。 */
@Composable
fun DateTile(month: Int, day: Int, highlight: Boolean = false) {
    val jrx = LocalJrxColors.current
    // highlight only recolors the month band with the seal pair; the day area keeps the
    // surfaceContainer background either way.
    val bandBg = if (highlight) jrx.seal else MaterialTheme.colorScheme.secondaryContainer
    val bandFg = if (highlight) jrx.onSeal else MaterialTheme.colorScheme.onSecondaryContainer
    // JIASHU takes its corners from the theme's medium shape, while every other style uses a fixed
    // 12dp radius.
    val tileShape = if (LocalJrxStyle.current == JrxStyle.JIASHU) {
        MaterialTheme.shapes.medium
    } else {
        RoundedCornerShape(12.dp)
    }
    // The fixed 58dp height is exactly filled by the 20dp band plus the 38dp day area below it.
    Column(
        modifier = Modifier
            .width(52.dp)
            .height(58.dp)
            .clip(tileShape)
            .background(MaterialTheme.colorScheme.surfaceContainer),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().height(20.dp).background(bandBg),
            contentAlignment = Alignment.Center,
        ) {
            Text("${month}月", color = bandFg, style = MaterialTheme.typography.labelSmall)
        }
        Box(
            modifier = Modifier.fillMaxWidth().height(38.dp),
            contentAlignment = Alignment.Center,
        ) {
            // No color is passed here, so the day number uses the default content color around the
            // tile.
            Text("$day", style = MaterialTheme.typography.titleLarge)
        }
    }
}

/** 生日倒计时徽章：其他风格用填充 pill；家书用朱印章。 */
@Composable
fun CountdownBadge(days: Int) {
    val jrx = LocalJrxColors.current
    // Only 0 gives a filled badge. For example, 1 shows 明天 unfilled and 5 shows 5天后 unfilled.
    val (text, filled) = when (days) {
        0 -> "今天" to true
        1 -> "明天" to false
        else -> "${days}天后" to false
    }
    // In JIASHU, filled draws a solid seal block with onSeal text. Unfilled is transparent with a
    // 1dp sealLine border and seal-colored text.
    if (LocalJrxStyle.current == JrxStyle.JIASHU) {
        Surface(
            shape = RoundedCornerShape(2.dp),
            color = if (filled) jrx.seal else Color.Transparent,
            border = if (filled) null else BorderStroke(1.dp, jrx.sealLine),
        ) {
            Text(
                text,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
                color = if (filled) jrx.onSeal else jrx.seal,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    } else {
        // Outside JIASHU there is never a border. Filled and unfilled badges differ only in using
        // the primary versus the primaryContainer color pair.
        val (bg, fg) = if (filled) {
            MaterialTheme.colorScheme.primary to MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer
        }
        Surface(shape = MaterialTheme.shapes.small, color = bg) {
            Text(
                text,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                color = fg,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
