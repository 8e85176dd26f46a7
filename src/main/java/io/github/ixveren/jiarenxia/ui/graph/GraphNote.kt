package io.github.ixveren.jiarenxia.ui.graph

/**
 * 注释层（分组标签 / 泳道标注）在图中的绘制项：文字、世界坐标 [x]/[y] 与尺寸 [w]/[h]（默认 0）。
 */
data class GraphNote(val text: String, val x: Float, val y: Float, val w: Float = 0f, val h: Float = 0f)
