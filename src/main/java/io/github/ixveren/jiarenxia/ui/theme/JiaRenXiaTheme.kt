/*
 * Turns a ThemeMode into a dark flag and passes it, with the style and content, to JrxTheme;
 * callers passing nothing get LIGHT and JIASHU.
 */
package io.github.ixveren.jiarenxia.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable

import io.github.ixveren.jiarenxia.data.settings.ThemeMode

/** 根据我们的三种主题模式决定是否“等效于系统深色”（跟随系统时用系统值）。 */
@Composable
fun isJrxDarkTheme(mode: ThemeMode): Boolean = when (mode) {
    // Only SYSTEM reads the device setting, so its result can change between compositions.
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}

/** 应用入口——内部即 [JrxTheme]。 */
@Composable
fun JiaRenXiaTheme(
    mode: ThemeMode = ThemeMode.LIGHT,
    style: JrxStyle = JrxStyle.JIASHU,
    content: @Composable () -> Unit,
) {
    JrxTheme(dark = isJrxDarkTheme(mode), style = style, content = content)
}
