package io.github.ixveren.jiarenxia.ui.theme

import androidx.compose.ui.graphics.Color

// Light
val ClPrimaryLight = Color(0xFFB4473C)
/**
 * Colors are packed as 0xAARRGGBB, so the leading FF makes every entry fully opaque; a smaller
 * first byte would make that color translucent.
 */
val ClPrimaryContainerLight = Color(0xFFFBEAE7)
val ClOnPrimaryContainerLight = Color(0xFF7E2A22)
val ClSecondaryLight = Color(0xFF7D5A44)
val ClSecondaryContainerLight = Color(0xFFF6EDE4)
val ClOnSecondaryContainerLight = Color(0xFF53433E)
val ClTertiaryLight = Color(0xFF57755B)
val ClTertiaryContainerLight = Color(0xFFF1F6F2)
val ClOnTertiaryContainerLight = Color(0xFF1C3B2B)
val ClBackgroundLight = Color(0xFFFBF8F5)
val ClOnBackgroundLight = Color(0xFF1F1A17)
val ClSurfaceContainerLowestLight = Color(0xFFFFFFFF)
/**
 * Same white as the lowest level, so these two surface levels look the same in light mode.
 */
val ClSurfaceContainerLowLight = Color(0xFFFFFFFF)
val ClSurfaceContainerLight = Color(0xFFF7F2EE)
val ClSurfaceContainerHighLight = Color(0xFFF2EBE6)
val ClSurfaceContainerHighestLight = Color(0xFFECE4DE)
val ClSurfaceVariantLight = Color(0xFFF5EFEA)
val ClOnSurfaceVariantLight = Color(0xFF7A6E68)
val ClOutlineLight = Color(0xFFA69A94)
val ClOutlineVariantLight = Color(0xFFEFE7E1)
val ClErrorLight = Color(0xFFBA1A1A)
/**
 * Same value as ClPrimaryContainerLight, but it is a separate constant, so editing one leaves the
 * other unchanged.
 */
val ClErrorContainerLight = Color(0xFFFBEAE7)

// Dark
val ClPrimaryDark = Color(0xFFFFB4A7)
val ClOnPrimaryDark = Color(0xFF690F09)
val ClPrimaryContainerDark = Color(0xFF3A2420)
val ClSecondaryDark = Color(0xFFEDBFA2)
val ClOnSecondaryDark = Color(0xFF452A19)
val ClSecondaryContainerDark = Color(0xFF2E2420)
val ClTertiaryDark = Color(0xFFBDD3B9)
val ClOnTertiaryDark = Color(0xFF283C27)
val ClTertiaryContainerDark = Color(0xFF24322A)
val ClBackgroundDark = Color(0xFF17120F)
val ClOnBackgroundDark = Color(0xFFF1DFD9)
val ClSurfaceContainerLowestDark = Color(0xFF120E0C)
val ClSurfaceContainerLowDark = Color(0xFF221A16)
val ClSurfaceContainerDark = Color(0xFF281F1B)
val ClSurfaceContainerHighDark = Color(0xFF322722)
val ClSurfaceContainerHighestDark = Color(0xFF3C302B)
val ClSurfaceVariantDark = Color(0xFF3A2E29)
val ClOnSurfaceVariantDark = Color(0xFFBCAAA3)
val ClOutlineDark = Color(0xFF8C7B74)
val ClOutlineVariantDark = Color(0xFF342A25)
val ClErrorDark = Color(0xFFFFB4AB)
/**
 * Same value as ClPrimaryContainerDark.
 */
val ClErrorContainerDark = Color(0xFF3A2420)

// ===== Js 主题：浅色 =====
val JsPaperLight = Color(0xFFF3EDE2)
val JsInkLight = Color(0xFF1F2A29)

val JsPrimaryLight = Color(0xFF0C4247)
val JsOnPrimaryLight = Color(0xFFF8F4EC)
val JsPrimaryContainerLight = Color(0xFFDCE7E4)
/**
 * Same as JsPrimaryLight, so text on this container uses the primary hue.
 */
val JsOnPrimaryContainerLight = Color(0xFF0C4247)

val JsSecondaryLight = Color(0xFF6B6357)
val JsSecondaryContainerLight = Color(0xFFE6DDCC)
val JsOnSecondaryContainerLight = Color(0xFF1F2A29)

val JsTertiaryLight = Color(0xFF8C6A10)
val JsTertiaryContainerLight = Color(0xFFF1E6C8)
val JsOnTertiaryContainerLight = Color(0xFF4A3800)

val JsSurfaceContainerLowestLight = Color(0xFFFBF8F2)
val JsSurfaceContainerLowLight = Color(0xFFF8F4EC)
val JsSurfaceContainerLight = Color(0xFFEEE7DA)
/**
 * Same value as JsSurfaceContainerLowLight, so High is lighter than the base container here.
 */
val JsSurfaceContainerHighLight = Color(0xFFF8F4EC)
val JsSurfaceContainerHighestLight = Color(0xFFE6DDCC)
val JsSurfaceVariantLight = Color(0xFFE6DDCC)
val JsOnSurfaceVariantLight = Color(0xFF6B6357)
val JsOutlineLight = Color(0xFF8E8578)
val JsOutlineVariantLight = Color(0xFFD9CFBE)
val JsErrorLight = Color(0xFFB3261E)
val JsErrorContainerLight = Color(0xFFF6DAD5)
val JsOnErrorContainerLight = Color(0xFF7A1E14)

// 印章
val JsSealLight = Color(0xFFB23E2D)
val JsOnSealLight = Color(0xFFF8EDE0)
val JsSealLineLight = Color(0xFFC9705F)

// ===== Js 主题：深色 =====
val JsPaperDark = Color(0xFF191C1B)
val JsInkDark = Color(0xFFECE4D6)

val JsPrimaryDark = Color(0xFF8CC4BF)
val JsOnPrimaryDark = Color(0xFF0B2A2D)
val JsPrimaryContainerDark = Color(0xFF1F3A3C)
val JsOnPrimaryContainerDark = Color(0xFFCDE6E2)

val JsSecondaryDark = Color(0xFFA39B8D)
/**
 * Same as JsPaperDark, so text on secondary is drawn in the paper tone.
 */
val JsOnSecondaryDark = Color(0xFF191C1B)
val JsSecondaryContainerDark = Color(0xFF2A2E2C)
/**
 * Same as JsInkDark.
 */
val JsOnSecondaryContainerDark = Color(0xFFECE4D6)

val JsTertiaryDark = Color(0xFFD8B04A)
val JsOnTertiaryDark = Color(0xFF2E2400)
val JsTertiaryContainerDark = Color(0xFF3A3218)
val JsOnTertiaryContainerDark = Color(0xFFF1E2B5)

val JsSurfaceContainerLowestDark = Color(0xFF141716)
val JsSurfaceContainerLowDark = Color(0xFF1E2120)
val JsSurfaceContainerDark = Color(0xFF232726)
val JsSurfaceContainerHighDark = Color(0xFF262A29)
val JsSurfaceContainerHighestDark = Color(0xFF2E3331)
val JsSurfaceVariantDark = Color(0xFF2A2E2C)
val JsOnSurfaceVariantDark = Color(0xFFA39B8D)
val JsOutlineDark = Color(0xFF6F6A61)
val JsOutlineVariantDark = Color(0xFF343937)
val JsErrorDark = Color(0xFFF2B8B5)
val JsErrorContainerDark = Color(0xFF4A1F1A)
/**
 * Swaps roles with JsErrorContainerLight: the light container color becomes the dark text color.
 */
val JsOnErrorContainerDark = Color(0xFFF6DAD5)

val JsSealDark = Color(0xFFE07B63)
/**
 * Paper tone again, matching JsOnSecondaryDark.
 */
val JsOnSealDark = Color(0xFF191C1B)
val JsSealLineDark = Color(0xFFB9614F)
