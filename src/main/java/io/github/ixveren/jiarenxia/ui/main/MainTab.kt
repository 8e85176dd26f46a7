package io.github.ixveren.jiarenxia.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

/** 首页底栏的一个目的地。 */
internal data class MainTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
