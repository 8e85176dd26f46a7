/*
 * Composable building blocks for the seal-style visual layer: double rules, page and dialog
 * titles, seal marks, small labels, links and a page header. PageTitle and DialogTitle read
 * LocalJrxStyle. The JIASHU style gets hand-set bold sizes, and other styles fall back to plain
 * Material text. Colours come from LocalJrxColors (seal, onSeal) or the MaterialTheme colour
 * scheme, read during composition. PageTitleBlock puts PageTitle and DoubleRule together, and
 * DialogTitle reuses DoubleRule. No state is kept between calls.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxColors
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxStyle

/**
 * 印记层原语：部分元素按 [LocalJrxStyle] 分支；色取 [LocalJrxColors] / colorScheme。
 */

const val PAGE_TITLE_MAX_SCALE = 1.3f

/** 双线 —— 两条 1dp 墨线（onBackground 70%），间隔 3dp。 */
@Composable
fun DoubleRule(modifier: Modifier = Modifier) {
    // The faded ink colour is computed once so both lines use exactly the same colour.
    val ink = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
    Column(modifier.fillMaxWidth()) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(ink),
        )
        // Two 1dp lines with a 3dp gap make the rule 5dp tall in total.
        Spacer(Modifier.height(3.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(ink),
        )
    }
}

/** 页面主标题 —— 谱系二粗体 + 字距 + 行高，字号随字体缩放至多 130%；否则 headlineSmall。 */
@Composable
fun PageTitle(text: String, modifier: Modifier = Modifier, secondary: Boolean = false) {
    val jr = LocalJrxStyle.current
    if (jr == JrxStyle.JIASHU) {
        // fontScale is the user's text-size multiplier, and sp sizes are multiplied by it when
        // drawn.
        val s = LocalDensity.current.fontScale
        val base = if (secondary) 28f else 34f
        // 字体缩放超过上限时按比例缩回，使实际显示尺寸封顶
        val px = if (s > PAGE_TITLE_MAX_SCALE) PAGE_TITLE_MAX_SCALE * base / s else base
        // For example, with base 34 and fontScale 2.0, px = 1.3 × 34 / 2 = 22.1sp, which draws at
        // 44.2, exactly 1.3 × 34. At fontScale 1.3 or below, px stays equal to base. Line height
        // is 1.25 × px, so it follows the same cap.
        Text(
            text = text,
            modifier = modifier.semantics { heading() },
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = px.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
            lineHeight = (1.25f * px).sp,
        )
    } else {
        // Outside JIASHU, secondary is ignored and headlineSmall scales with fontScale without any
        // cap.
        Text(
            text = text,
            modifier = modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}

/**
 * 章字标 —— 微旋的红印方块 + 反白粗字，字号随方块边长。
 */
@Composable
fun SealMark(text: String, size: Dp = 28.dp, modifier: Modifier = Modifier) {
    val j = LocalJrxColors.current
    // rotate comes before clip and background, so the clipped square and its text are both drawn
    // tilted by -5°.
    Box(
        modifier
            .size(size)
            .rotate(-5f)
            .clip(MaterialTheme.shapes.small)
            .background(j.seal),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph size follows the square's side, so the default 28dp gives 28 × 0.56 = 15.68sp.
        Text(
            text = text,
            color = j.onSeal,
            fontSize = (size.value * 0.56f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * 顶栏辅动作 = 文本按钮 + 左侧 18dp 图标 + 单行标签。
 */
@Composable
fun TopTextAction(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    TextButton(onClick = onClick, modifier = modifier) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The icon has no content description, so the label text alone gives the button its
            // accessible name.
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            // softWrap false together with maxLines 1 keeps the label on a single line inside the
            // top bar.
            Text(text = label, style = MaterialTheme.typography.labelLarge, softWrap = false, maxLines = 1)
        }
    }
}

/** 朱字小标：12sp 粗体，字距 3sp，带标题语义。 */
@Composable
fun SealLabel(text: String, modifier: Modifier = Modifier) {
    val j = LocalJrxColors.current
    // The heading semantics let screen readers jump to this label as a section heading.
    Text(
        text = text,
        modifier = modifier.semantics { heading() },
        color = j.seal,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 3.sp,
    )
}

/**
 * 对话框标题 —— 谱系二在标题上方挂双线 [DoubleRule] + 间距 + 20sp 粗体；
 * 其余谱系为默认样式的 Text。
 */
@Composable
fun DialogTitle(title: String, modifier: Modifier = Modifier) {
    val jr = LocalJrxStyle.current
    if (jr == JrxStyle.JIASHU) {
        Column(modifier.fillMaxWidth()) {
            // In JIASHU, the double rule sits above the title, with a 10dp gap before the text.
            DoubleRule()
            Spacer(Modifier.height(10.dp))
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    } else {
        // The other styles show the title as bare Text in the ambient style.
        Text(title)
    }
}

/**
 * 印记文本链接 —— 主色、13sp 粗体、下划线；点击区外加 4dp 内边距。
 */
@Composable
fun JrxLink(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clipping before clickable keeps the ripple inside the small shape. Padding after clickable
    // puts the 4dp margin inside the touch area.
    val c = MaterialTheme.colorScheme.primary
    Text(
        label,
        modifier = modifier
            .clip(MaterialTheme.shapes.small)
            .clickable(onClick = onClick)
            .padding(4.dp),
        color = c,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        textDecoration = TextDecoration.Underline,
    )
}

/**
 * 页面抬头骨架 = 标题行（[PageTitle] + 可选 [titleTrailing] 紧挨标题尾）+ 可选副文 [summary]
 * + 12dp 间距 + 双线 [DoubleRule]。
 */
@Composable
fun PageTitleBlock(
    title: String,
    modifier: Modifier = Modifier,
    summary: String? = null,
    titleTrailing: (@Composable () -> Unit)? = null,
) {
    Column(modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // PageTitle is called with secondary left false, so JIASHU uses the 34sp base here.
            PageTitle(title)
            if (titleTrailing != null) {
                // The 10dp gap is added only when trailing content exists, so a title without it
                // has no stray space.
                Spacer(Modifier.width(10.dp))
                titleTrailing()
            }
        }
        // When summary is null it is left out, and the 12dp spacer still separates the title row
        // from the rule.
        if (summary != null) {
            Text(
                text = summary,
                modifier = Modifier.padding(top = 2.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(12.dp))
        DoubleRule()
    }
}
