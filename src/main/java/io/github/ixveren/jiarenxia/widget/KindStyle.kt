package io.github.ixveren.jiarenxia.widget

import androidx.glance.unit.ColorProvider

/**
 * A badge label plus container and content colours; visible only in this file.
 */
private data class KindStyle(
    val badge: String,
    val container: ColorProvider,
    val content: ColorProvider,
)
