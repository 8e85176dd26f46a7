package io.github.ixveren.jiarenxia.ui.welcome

import androidx.compose.ui.graphics.vector.ImageVector

/** 单个引导要点：图标 + 标题 + 描述。 */
private data class IntroPoint(
    val icon: ImageVector,
    val title: String,
    val desc: String,
)
