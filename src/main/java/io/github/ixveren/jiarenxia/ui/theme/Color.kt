/*
 * Holds Compose Color constants for two palettes, prefixed cl and js. Each palette has a light set
 * and a dark set, named by roles such as primary, container, surface, outline and error. Every
 * value is a Long in 0xAARRGGBB order with alpha 0xFF, so all colors are fully opaque; for example
 * 0xFF0C4247 gives red 12, green 66 and blue 71. The constants are plain top-level vals with no
 * logic and no shared state.
 */
package io.github.ixveren.jiarenxia.ui.theme

import androidx.compose.ui.graphics.Color

// Light
val clPrimaryLight = Color(0xFFB4473C)
val clPrimaryContainerLight = Color(0xFFFBEAE7)
val clOnPrimaryContainerLight = Color(0xFF7E2A22)
val clSecondaryLight = Color(0xFF7D5A44)
val clSecondaryContainerLight = Color(0xFFF6EDE4)
val clOnSecondaryContainerLight = Color(0xFF53433E)
val clTertiaryLight = Color(0xFF57755B)
val clTertiaryContainerLight = Color(0xFFF1F6F2)
val clOnTertiaryContainerLight = Color(0xFF1C3B2B)
val clBackgroundLight = Color(0xFFFBF8F5)
val clOnBackgroundLight = Color(0xFF1F1A17)
/**
 * Lowest and Low are both pure white, so the two lowest light cl surface levels look identical.
 * From Container upward each step is darker: F7F2EE, then F2EBE6, then ECE4DE.
 */
val clSurfaceContainerLowestLight = Color(0xFFFFFFFF)
val clSurfaceContainerLowLight = Color(0xFFFFFFFF)
val clSurfaceContainerLight = Color(0xFFF7F2EE)
val clSurfaceContainerHighLight = Color(0xFFF2EBE6)
val clSurfaceContainerHighestLight = Color(0xFFECE4DE)
val clSurfaceVariantLight = Color(0xFFF5EFEA)
val clOnSurfaceVariantLight = Color(0xFF7A6E68)
val clOutlineLight = Color(0xFFA69A94)
val clOutlineVariantLight = Color(0xFFEFE7E1)
val clErrorLight = Color(0xFFBA1A1A)
/**
 * Same value as clPrimaryContainerLight, but it is a separate constant, so editing one leaves the
 * other unchanged.
 */
val clErrorContainerLight = Color(0xFFFBEAE7)

// Dark
val clPrimaryDark = Color(0xFFFFB4A7)
val clOnPrimaryDark = Color(0xFF690F09)
val clPrimaryContainerDark = Color(0xFF3A2420)
val clSecondaryDark = Color(0xFFEDBFA2)
val clOnSecondaryDark = Color(0xFF452A19)
val clSecondaryContainerDark = Color(0xFF2E2420)
val clTertiaryDark = Color(0xFFBDD3B9)
val clOnTertiaryDark = Color(0xFF283C27)
val clTertiaryContainerDark = Color(0xFF24322A)
val clBackgroundDark = Color(0xFF17120F)
val clOnBackgroundDark = Color(0xFFF1DFD9)
/**
 * Dark cl surface levels grow lighter from Lowest to Highest, which is the reverse of the light
 * ladder; the red channel climbs 0x12, 0x22, 0x28, 0x32, 0x3C.
 */
val clSurfaceContainerLowestDark = Color(0xFF120E0C)
val clSurfaceContainerLowDark = Color(0xFF221A16)
val clSurfaceContainerDark = Color(0xFF281F1B)
val clSurfaceContainerHighDark = Color(0xFF322722)
val clSurfaceContainerHighestDark = Color(0xFF3C302B)
val clSurfaceVariantDark = Color(0xFF3A2E29)
val clOnSurfaceVariantDark = Color(0xFFBCAAA3)
val clOutlineDark = Color(0xFF8C7B74)
val clOutlineVariantDark = Color(0xFF342A25)
val clErrorDark = Color(0xFFFFB4AB)
/**
 * Same value as clPrimaryContainerDark.
 */
val clErrorContainerDark = Color(0xFF3A2420)

// ===== Js 主题：浅色 =====
val jsPaperLight = Color(0xFFF3EDE2)
val jsInkLight = Color(0xFF1F2A29)

val jsPrimaryLight = Color(0xFF0C4247)
/**
 * Same value as jsSurfaceContainerLowLight, so text on primary matches that surface tone.
 */
val jsOnPrimaryLight = Color(0xFFF8F4EC)
val jsPrimaryContainerLight = Color(0xFFDCE7E4)
/**
 * Same as jsPrimaryLight, so text on this container uses the primary hue.
 */
val jsOnPrimaryContainerLight = Color(0xFF0C4247)

val jsSecondaryLight = Color(0xFF6B6357)
/**
 * Shares its value with jsSurfaceContainerHighestLight and jsSurfaceVariantLight, so changing one
 * of the three leaves the other two unchanged.
 */
val jsSecondaryContainerLight = Color(0xFFE6DDCC)
/**
 * Same value as jsInkLight.
 */
val jsOnSecondaryContainerLight = Color(0xFF1F2A29)

val jsTertiaryLight = Color(0xFF8C6A10)
val jsTertiaryContainerLight = Color(0xFFF1E6C8)
val jsOnTertiaryContainerLight = Color(0xFF4A3800)

val jsSurfaceContainerLowestLight = Color(0xFFFBF8F2)
val jsSurfaceContainerLowLight = Color(0xFFF8F4EC)
val jsSurfaceContainerLight = Color(0xFFEEE7DA)
/**
 * Same value as jsSurfaceContainerLowLight, so High is lighter than the base container here.
 */
val jsSurfaceContainerHighLight = Color(0xFFF8F4EC)
val jsSurfaceContainerHighestLight = Color(0xFFE6DDCC)
val jsSurfaceVariantLight = Color(0xFFE6DDCC)
/**
 * Same value as jsSecondaryLight.
 */
val jsOnSurfaceVariantLight = Color(0xFF6B6357)
val jsOutlineLight = Color(0xFF8E8578)
val jsOutlineVariantLight = Color(0xFFD9CFBE)
val jsErrorLight = Color(0xFFB3261E)
val jsErrorContainerLight = Color(0xFFF6DAD5)
val jsOnErrorContainerLight = Color(0xFF7A1E14)

// 印章
val jsSealLight = Color(0xFFB23E2D)
val jsOnSealLight = Color(0xFFF8EDE0)
/**
 * The seal line is a lighter tint than the seal fill, with red 0xC9 against 0xB2.
 */
val jsSealLineLight = Color(0xFFC9705F)

// ===== Js 主题：深色 =====
val jsPaperDark = Color(0xFF191C1B)
val jsInkDark = Color(0xFFECE4D6)

val jsPrimaryDark = Color(0xFF8CC4BF)
val jsOnPrimaryDark = Color(0xFF0B2A2D)
val jsPrimaryContainerDark = Color(0xFF1F3A3C)
val jsOnPrimaryContainerDark = Color(0xFFCDE6E2)

val jsSecondaryDark = Color(0xFFA39B8D)
/**
 * Same as jsPaperDark, so text on secondary is drawn in the paper tone.
 */
val jsOnSecondaryDark = Color(0xFF191C1B)
val jsSecondaryContainerDark = Color(0xFF2A2E2C)
/**
 * Same as jsInkDark.
 */
val jsOnSecondaryContainerDark = Color(0xFFECE4D6)

val jsTertiaryDark = Color(0xFFD8B04A)
val jsOnTertiaryDark = Color(0xFF2E2400)
val jsTertiaryContainerDark = Color(0xFF3A3218)
val jsOnTertiaryContainerDark = Color(0xFFF1E2B5)

/**
 * Dark js surfaces rise in lightness from Lowest to Highest, with red 0x14, 0x1E, 0x23, 0x26,
 * 0x2E.
 */
val jsSurfaceContainerLowestDark = Color(0xFF141716)
val jsSurfaceContainerLowDark = Color(0xFF1E2120)
val jsSurfaceContainerDark = Color(0xFF232726)
val jsSurfaceContainerHighDark = Color(0xFF262A29)
val jsSurfaceContainerHighestDark = Color(0xFF2E3331)
/**
 * Same value as jsSecondaryContainerDark.
 */
val jsSurfaceVariantDark = Color(0xFF2A2E2C)
/**
 * Same value as jsSecondaryDark.
 */
val jsOnSurfaceVariantDark = Color(0xFFA39B8D)
val jsOutlineDark = Color(0xFF6F6A61)
val jsOutlineVariantDark = Color(0xFF343937)
val jsErrorDark = Color(0xFFF2B8B5)
val jsErrorContainerDark = Color(0xFF4A1F1A)
/**
 * Swaps roles with jsErrorContainerLight: the light container color becomes the dark text color.
 */
val jsOnErrorContainerDark = Color(0xFFF6DAD5)

val jsSealDark = Color(0xFFE07B63)
/**
 * Paper tone again, matching jsOnSecondaryDark.
 */
val jsOnSealDark = Color(0xFF191C1B)
/**
 * Unlike the light set, the dark seal line is darker than its fill, with red 0xB9 against 0xE0.
 */
val jsSealLineDark = Color(0xFFB9614F)
