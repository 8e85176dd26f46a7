/*
 * Defines the two typography sets for the app's styles: classic uses the Material defaults, and
 * jiashu is derived from it.
 */
package io.github.ixveren.jiarenxia.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontFamily

/** 经典风格：Material 默认字体。 */
val classicTypography = Typography()

/** 家书风格：标题一级用衬线字体（书信感），正文仍为默认字体。 */
val jiashuTypography = classicTypography.run {
    // Only the display, headline, titleLarge and titleMedium styles switch to the serif family.
    // titleSmall, body and label styles stay as in classicTypography, and no sizes or weights
    // change.
    copy(
        displayLarge = displayLarge.copy(fontFamily = FontFamily.Serif),
        displayMedium = displayMedium.copy(fontFamily = FontFamily.Serif),
        displaySmall = displaySmall.copy(fontFamily = FontFamily.Serif),
        headlineLarge = headlineLarge.copy(fontFamily = FontFamily.Serif),
        headlineMedium = headlineMedium.copy(fontFamily = FontFamily.Serif),
        headlineSmall = headlineSmall.copy(fontFamily = FontFamily.Serif),
        titleLarge = titleLarge.copy(fontFamily = FontFamily.Serif),
        titleMedium = titleMedium.copy(fontFamily = FontFamily.Serif),
    )
}
