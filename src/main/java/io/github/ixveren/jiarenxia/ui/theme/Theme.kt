/*
 * Chooses and installs the app's look for a given style and light or dark mode. Each style has a
 * Material color scheme for light and for dark, a set of corner shapes and a typography. Each also
 * has a matching pair of JrxColors, which hold the app's own extra color roles. JrxTheme picks one
 * of each from the style and dark flag. It publishes the extra colors and the style through
 * composition locals, then wraps the content in MaterialTheme, so code inside sees both the
 * standard Material theme and the app values.
 */
package io.github.ixveren.jiarenxia.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * In both classic schemes, surface and onSurface repeat background and onBackground, so plain
 * surfaces and the page background look the same. onErrorContainer is not set here, so
 * lightColorScheme's library default applies.
 */
private val classicLightColors = lightColorScheme(
    primary = clPrimaryLight,
    onPrimary = Color.White,
    primaryContainer = clPrimaryContainerLight,
    onPrimaryContainer = clOnPrimaryContainerLight,
    secondary = clSecondaryLight,
    onSecondary = Color.White,
    secondaryContainer = clSecondaryContainerLight,
    onSecondaryContainer = clOnSecondaryContainerLight,
    tertiary = clTertiaryLight,
    onTertiary = Color.White,
    tertiaryContainer = clTertiaryContainerLight,
    onTertiaryContainer = clOnTertiaryContainerLight,
    background = clBackgroundLight,
    onBackground = clOnBackgroundLight,
    surface = clBackgroundLight,
    onSurface = clOnBackgroundLight,
    surfaceVariant = clSurfaceVariantLight,
    onSurfaceVariant = clOnSurfaceVariantLight,
    surfaceTint = clPrimaryLight,
    error = clErrorLight,
    onError = Color.White,
    errorContainer = clErrorContainerLight,
    outline = clOutlineLight,
    outlineVariant = clOutlineVariantLight,
    surfaceContainer = clSurfaceContainerLight,
    surfaceContainerHigh = clSurfaceContainerHighLight,
    surfaceContainerHighest = clSurfaceContainerHighestLight,
    surfaceContainerLow = clSurfaceContainerLowLight,
    surfaceContainerLowest = clSurfaceContainerLowestLight,
)

/**
 * The "on" colors for the three containers reuse the light-mode container colors, so text on the
 * dark containers takes those lighter tones. onErrorContainer is left to the darkColorScheme
 * default here too.
 */
private val classicDarkColors = darkColorScheme(
    primary = clPrimaryDark,
    onPrimary = clOnPrimaryDark,
    primaryContainer = clPrimaryContainerDark,
    onPrimaryContainer = clPrimaryContainerLight,
    secondary = clSecondaryDark,
    onSecondary = clOnSecondaryDark,
    secondaryContainer = clSecondaryContainerDark,
    onSecondaryContainer = clSecondaryContainerLight,
    tertiary = clTertiaryDark,
    onTertiary = clOnTertiaryDark,
    tertiaryContainer = clTertiaryContainerDark,
    onTertiaryContainer = clTertiaryContainerLight,
    background = clBackgroundDark,
    onBackground = clOnBackgroundDark,
    surface = clBackgroundDark,
    onSurface = clOnBackgroundDark,
    surfaceVariant = clSurfaceVariantDark,
    onSurfaceVariant = clOnSurfaceVariantDark,
    surfaceTint = clPrimaryDark,
    error = clErrorDark,
    onError = Color(0xFF690005),
    errorContainer = clErrorContainerDark,
    outline = clOutlineDark,
    outlineVariant = clOutlineVariantDark,
    surfaceContainer = clSurfaceContainerDark,
    surfaceContainerHigh = clSurfaceContainerHighDark,
    surfaceContainerHighest = clSurfaceContainerHighestDark,
    surfaceContainerLow = clSurfaceContainerLowDark,
    surfaceContainerLowest = clSurfaceContainerLowestDark,
)

/**
 * Slots not listed, such as extraSmall, keep the Material3 defaults. medium and large share the
 * same 14.dp radius.
 */
private val classicShapes = Shapes(
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(14.dp),
    extraLarge = RoundedCornerShape(20.dp),
)

/**
 * Unlike the classic scheme, onSecondary reuses onPrimary, and onErrorContainer is set explicitly.
 * Surface again equals background, both being the paper color.
 */
private val jiashuLightColors = lightColorScheme(
    primary = jsPrimaryLight,
    onPrimary = jsOnPrimaryLight,
    primaryContainer = jsPrimaryContainerLight,
    onPrimaryContainer = jsOnPrimaryContainerLight,
    secondary = jsSecondaryLight,
    onSecondary = jsOnPrimaryLight,
    secondaryContainer = jsSecondaryContainerLight,
    onSecondaryContainer = jsOnSecondaryContainerLight,
    tertiary = jsTertiaryLight,
    onTertiary = Color.White,
    tertiaryContainer = jsTertiaryContainerLight,
    onTertiaryContainer = jsOnTertiaryContainerLight,
    background = jsPaperLight,
    onBackground = jsInkLight,
    surface = jsPaperLight,
    onSurface = jsInkLight,
    surfaceVariant = jsSurfaceVariantLight,
    onSurfaceVariant = jsOnSurfaceVariantLight,
    surfaceTint = jsPrimaryLight,
    error = jsErrorLight,
    onError = Color.White,
    errorContainer = jsErrorContainerLight,
    onErrorContainer = jsOnErrorContainerLight,
    outline = jsOutlineLight,
    outlineVariant = jsOutlineVariantLight,
    surfaceContainer = jsSurfaceContainerLight,
    surfaceContainerHigh = jsSurfaceContainerHighLight,
    surfaceContainerHighest = jsSurfaceContainerHighestLight,
    surfaceContainerLow = jsSurfaceContainerLowLight,
    surfaceContainerLowest = jsSurfaceContainerLowestLight,
)

/**
 * Sets every role that the light Jiashu scheme sets, so both modes override the same roles.
 */
private val jiashuDarkColors = darkColorScheme(
    primary = jsPrimaryDark,
    onPrimary = jsOnPrimaryDark,
    primaryContainer = jsPrimaryContainerDark,
    onPrimaryContainer = jsOnPrimaryContainerDark,
    secondary = jsSecondaryDark,
    onSecondary = jsOnSecondaryDark,
    secondaryContainer = jsSecondaryContainerDark,
    onSecondaryContainer = jsOnSecondaryContainerDark,
    tertiary = jsTertiaryDark,
    onTertiary = jsOnTertiaryDark,
    tertiaryContainer = jsTertiaryContainerDark,
    onTertiaryContainer = jsOnTertiaryContainerDark,
    background = jsPaperDark,
    onBackground = jsInkDark,
    surface = jsPaperDark,
    onSurface = jsInkDark,
    surfaceVariant = jsSurfaceVariantDark,
    onSurfaceVariant = jsOnSurfaceVariantDark,
    surfaceTint = jsPrimaryDark,
    error = jsErrorDark,
    onError = Color(0xFF601410),
    errorContainer = jsErrorContainerDark,
    onErrorContainer = jsOnErrorContainerDark,
    outline = jsOutlineDark,
    outlineVariant = jsOutlineVariantDark,
    surfaceContainer = jsSurfaceContainerDark,
    surfaceContainerHigh = jsSurfaceContainerHighDark,
    surfaceContainerHighest = jsSurfaceContainerHighestDark,
    surfaceContainerLow = jsSurfaceContainerLowDark,
    surfaceContainerLowest = jsSurfaceContainerLowestDark,
)

/**
 * These radii, 4 to 12 dp, are tighter at every size than the classic 10 to 20 dp, which gives
 * squarer corners.
 */
private val jiashuShapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(6.dp),
    large = RoundedCornerShape(8.dp),
    extraLarge = RoundedCornerShape(12.dp),
)

/**
 * Several roles here are taken straight from the classic Material palette, such as seal and active
 * from primary, so the extra colors match the scheme chosen alongside them.
 */
val ClassicLightJrxColors = JrxColors(
    seal = clPrimaryLight,
    onSeal = Color.White,
    sealLine = clPrimaryLight,
    sealSoft = clPrimaryContainerLight,
    active = clPrimaryLight,
    ok = clTertiaryLight,
    warn = Color(0xFF9A5B2E),
    info = Color(0xFF8A817D),
    canvas = clBackgroundLight,
    inkSoft = Color(0xFF2F6B4F),
    danger = Color(0xFFB26A00),
)

/**
 * Dark counterpart of the classic extra colors. seal, sealLine and active all take the dark
 * primary color.
 */
val ClassicDarkJrxColors = JrxColors(
    seal = clPrimaryDark,
    onSeal = clOnPrimaryDark,
    sealLine = clPrimaryDark,
    sealSoft = clPrimaryContainerDark,
    active = clPrimaryDark,
    ok = Color(0xFFA6D2A2),
    warn = Color(0xFFFFB688),
    info = Color(0xFFA39B97),
    canvas = clBackgroundDark,
    inkSoft = Color(0xFF86C9A0),
    danger = Color(0xFFFFB95C),
)

/**
 * The Jiashu sets draw seal, onSeal and sealLine from their own palette entries instead of from
 * primary, but active still equals seal.
 */
val JiashuLightJrxColors = JrxColors(
    seal = jsSealLight,
    onSeal = jsOnSealLight,
    sealLine = jsSealLineLight,
    sealSoft = Color(0xFFF5E1DA),
    active = jsSealLight,
    ok = Color(0xFF57755B),
    warn = Color(0xFF9A5B2E),
    info = Color(0xFF8E8578),
    canvas = jsPaperLight,
    inkSoft = Color(0xFF2F6B4F),
    danger = Color(0xFFA86A00),
)

/**
 * warn, ok, inkSoft and danger have the same values as in ClassicDarkJrxColors, so only the seal
 * roles, info and canvas differ between the two dark sets.
 */
val JiashuDarkJrxColors = JrxColors(
    seal = jsSealDark,
    onSeal = jsOnSealDark,
    sealLine = jsSealLineDark,
    sealSoft = Color(0xFF3A2420),
    active = jsSealDark,
    ok = Color(0xFFA6D2A2),
    warn = Color(0xFFFFB688),
    info = Color(0xFF8A847A),
    canvas = jsPaperDark,
    inkSoft = Color(0xFF86C9A0),
    danger = Color(0xFFFFB95C),
)

/**
 * The default, Jiashu light, is what any reader gets when no JrxTheme is above it. Because this
 * local is static, providing a new value recomposes the whole provided subtree instead of tracking
 * single readers.
 */
val LocalJrxColors = staticCompositionLocalOf { JiashuLightJrxColors }
/**
 * The default matches JrxTheme's default style, so an unwrapped reader and a default-styled theme
 * agree.
 */
val LocalJrxStyle = staticCompositionLocalOf { JrxStyle.JIASHU }

/** 当前是否为「家书」主题 */
val isJiashuTheme: Boolean
    /**
     * Outside any JrxTheme this returns true, because the local falls back to JIASHU.
     */
    @Composable get() = LocalJrxStyle.current == JrxStyle.JIASHU

@Composable
fun JrxTheme(
    dark: Boolean,
    style: JrxStyle = JrxStyle.JIASHU,
    content: @Composable () -> Unit,
) {
    // The when has no else branch, so adding a style to JrxStyle makes both selections fail to
    // compile until that style is handled.
    val colorScheme = when (style) {
        // Example: dark = true with CLASSIC picks classicDarkColors here and ClassicDarkJrxColors
        // below.
        JrxStyle.CLASSIC -> if (dark) classicDarkColors else classicLightColors
        JrxStyle.JIASHU -> if (dark) jiashuDarkColors else jiashuLightColors
    }
    // Picked with the same style and dark keys as the color scheme, so the extra colors always
    // belong to the same palette.
    val jrx = when (style) {
        JrxStyle.CLASSIC -> if (dark) ClassicDarkJrxColors else ClassicLightJrxColors
        JrxStyle.JIASHU -> if (dark) JiashuDarkJrxColors else JiashuLightJrxColors
    }
    // The locals are provided around MaterialTheme, so the content lambda can read LocalJrxColors,
    // LocalJrxStyle and MaterialTheme together.
    CompositionLocalProvider(LocalJrxColors provides jrx, LocalJrxStyle provides style) {
        // Any style other than JIASHU gets the classic shapes and classic typography.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = if (style == JrxStyle.JIASHU) jiashuShapes else classicShapes,
            typography = if (style == JrxStyle.JIASHU) jiashuTypography else classicTypography,
            content = content,
        )
    }
}
