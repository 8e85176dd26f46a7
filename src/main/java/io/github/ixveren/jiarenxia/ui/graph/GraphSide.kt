package io.github.ixveren.jiarenxia.ui.graph

/** 摆放侧：左 / 中 / 右。 */
enum class GraphSide { LEFT, CENTER, RIGHT }
