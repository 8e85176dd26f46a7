package io.github.ixveren.jiarenxia.data.settings

const val MIN_FONT_SCALE_FACTOR = 0.85f
const val MAX_FONT_SCALE_FACTOR = 1.6f

/**
 * Maps old preset names to factors within MIN..MAX. Unknown names return null.
 */
fun legacyFontScaleFactor(name: String): Float? = when (name) {
    "STANDARD" -> 1.0f
    "LARGE" -> 1.15f
    "EXTRA_LARGE" -> 1.3f
    else -> null
}
