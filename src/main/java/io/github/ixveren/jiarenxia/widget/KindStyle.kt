package io.github.ixveren.jiarenxia.widget

import androidx.glance.unit.ColorProvider

/**
 * A badge label plus container and content colours; used by the widget content.
 */
internal data class KindStyle(
    val badge: String,
    val container: ColorProvider,
    val content: ColorProvider,
)
