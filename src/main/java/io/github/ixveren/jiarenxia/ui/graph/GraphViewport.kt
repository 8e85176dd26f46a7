/*
 * Pure functions that turn content size, container size and a target point into a Viewport of
 * scale and pan, under screen = pan + scale × content. initial, centerOn and focusRegion place one
 * content point at a fixed screen anchor, while fitAll scales the whole content into the area left
 * after insets and padding. Nothing is stored, so callers pass in the current scale wherever it is
 * needed.
 */
package io.github.ixveren.jiarenxia.ui.graph

/**
 * 图视图的纯函数视口策略（zoom/pan 计算）。
 *
 * 坐标约定（仿射变换，从内容坐标到屏幕坐标）：
 *   screenX = panX + scale * contentX
 *   screenY = panY + scale * contentY
 *
 * 默认视图规则：
 *  - 缩放恒 1.0；
 *  - 仅当「内容（含 padding）≤ 视口」时在该方向居中；
 *  - 否则该方向以本人节点居中。
 */
object GraphViewport {
    /** 缩放下限 */
    const val MIN_SCALE = 0.4f

    /**
     * Pan values are screen offsets, applied after scaling.
     */
    data class Viewport(val scale: Float, val panX: Float, val panY: Float)

    /**
     * 默认视图：
     *  - contentW/H：内容尺寸；
     *  - containerW/H：图区视口尺寸；
     *  - selfCx/Cy：本人中心的内容坐标。
     */
    fun initial(
        contentW: Float,
        contentH: Float,
        containerW: Float,
        containerH: Float,
        selfCx: Float,
        selfCy: Float,
        padding: Float,
    ): Viewport {
        val scale = 1f  // 默认视图缩放恒为 1
        // 内容放得下 → 居中；否则 本人居中
        val cx = if (contentW + 2 * padding <= containerW) contentW / 2f else selfCx
        val cy = if (contentH + 2 * padding <= containerH) contentH / 2f else selfCy
        return Viewport(
            scale = scale,
            panX = containerW / 2f - cx * scale,
            panY = containerH / 2f - cy * scale,
        )
    }

    /**
     * 把指定点 (cx,cy) 居于取景框正中；scale 由调用方传入，限制在 1..2.5。
     */
    fun centerOn(cx: Float, cy: Float, containerW: Float, containerH: Float, scale: Float): Viewport {
        // The clamp is 1..2.5, not MIN_SCALE, so a requested 0.5 becomes 1.
        val s = scale.coerceAtLeast(1f).coerceAtMost(2.5f)
        return Viewport(s, containerW / 2f - cx * s, containerH / 2f - cy * s)
    }

    /**
     * 镜头聚焦一点：水平居中，垂直放在可见高度的 45 % 处而非几何正中；
     * preserveScale=true 时沿用当前缩放（限制在 1..2.5），否则缩放为 1。
     */
    fun focusRegion(cx: Float, cy: Float, containerW: Float, containerH: Float, scale: Float, preserveScale: Boolean = false): Viewport {
        val s = if (preserveScale) scale.coerceAtLeast(1f).coerceAtMost(2.5f) else 1f
        // With containerH 800, the point lands at screen y 360, slightly above the middle.
        return Viewport(s, containerW / 2f - cx * s, containerH * 0.45f - cy * s)
    }

    /** 看全部：按扣除上下留白与 padding 后的可用区域缩放整图并居中（≤1，不放大；不小于 0.15）。 */
    fun fitAll(
        contentW: Float, contentH: Float, containerW: Float, containerH: Float,
        topInset: Float = 0f,
        bottomInset: Float = 0f,
        padding: Float = 0f,
    ): Viewport {
        // For example, content 1000×500 in a 400×800 container with no insets or padding gives
        // min(0.4, 1.6, 1) = 0.4.
        val fit = minOf(
            (containerW - 2 * padding) / contentW,
            (containerH - topInset - bottomInset - 2 * padding) / contentH,
            1f,
        ).coerceAtLeast(0.15f)
        // Continuing the example, panX = 200 − 200 = 0 and panY = 400 − 100 = 300, which centres
        // the content inside the band between the insets.
        return Viewport(
            scale = fit,
            panX = containerW / 2f - contentW * fit / 2f,
            panY = topInset + padding + (containerH - topInset - bottomInset - 2 * padding) / 2f - contentH * fit / 2f,
        )
    }
}
