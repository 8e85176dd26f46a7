/*
 * Turns a name into a stable two-color gradient: the name's hash picks a hue, and darkening and
 * graying are applied on top of it.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import androidx.compose.ui.graphics.Color

/**
 * 按名字确定的头像色相：8 种颜色。
 * 已故成员：先变暗（每通道 ×0.75），再灰度化 (L = 0.299R+0.587G+0.114B)。
 */
object AvatarPalette {
    val hues = listOf(
        Color(0xFFC0574A), Color(0xFFD9895B), Color(0xFF6F9470), Color(0xFFC46B7E),
        Color(0xFFC9973E), Color(0xFF5E8A8C), Color(0xFF8A5F86), Color(0xFFB59873),
    )

    /**
     * abs(Int.MIN_VALUE) is still negative, so that hash maps to index 0. For example, hash -13
     * gives 13 % 8 = 5.
     */
    fun hueIndex(name: String): Int = (name.hashCode().let { if (it == Int.MIN_VALUE) 0 else kotlin.math.abs(it) }) % hues.size

    fun darker(c: Color) = Color(c.red * 0.75F, c.green * 0.75F, c.blue * 0.75F)
    fun desaturate(c: Color): Color {
        val l = c.red * 0.299F + c.green * 0.587F + c.blue * 0.114F
        return Color(l, l, l)
    }

    /** 返回 (a, b) 作为头像渐变（a→b）。deceased=true 时灰度化。 */
    fun gradient(name: String, deceased: Boolean = false): Pair<Color, Color> {
        val hue = hues[hueIndex(name)]
        // When deceased, each end is darkened first (if at all) and then grayed, so the gradient
        // keeps its light-to-dark order in gray.
        return if (deceased) desaturate(hue) to desaturate(darker(hue))
        else hue to darker(hue)
    }
}
