/*
 * Draws a family relationship graph into an Android bitmap. A routing pass supplies the node
 * bounds, edge polylines and crossing points, and this object only maps those model coordinates to
 * pixels and paints them. fitOf picks one pixel scale and one text multiplier per quality tier,
 * and render, scaleOf and nodeRect all take their geometry from it, so the drawn image and the
 * rectangles reported to callers line up. render paints in a fixed layer order, so later layers
 * cover earlier ones.
 */
package io.github.ixveren.jiarenxia.ui.graph

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import io.github.ixveren.jiarenxia.ui.theme.JrxStyle

import java.time.LocalDate
import kotlin.math.ceil

/**
 * 关系图自绘图片渲染。
 * 两档划分：
 * - STANDARD：普通等级；
 * - HD：高清等级。
 * 输出尺寸的唯一算法在 [fitOf]。
 */
object GraphImageRenderer {

    /** 出图档次。 */
    enum class Quality(val minWidth: Int, val maxEdge: Int, val scaleMul: Float) {
        /**
         * minWidth is the output width the graph is scaled up toward, maxEdge caps the output
         * size, and scaleMul multiplies the scale after the minWidth step.
         */
        STANDARD(1080, 2048, 1.0f),
        HD(1080, 4096, 2.0f)
    }

    const val MAX_EDGE = 4096 // HD 档长边上界

    /**
     * Colours are ARGB ints; a null cardLine means ordinary cards get no outline stroke.
     */
    private data class Palette(
        val bg: Int, val card: Int, val cardLine: Int?, val cardSelf: Int,
        val outline: Int, val faint: Int, val spouse: Int, val selfBorder: Int,
        val text: Int, val textSub: Int, val cardRadius: Float
    )

    private val JiashuPalette = Palette(
        bg = 0xFFF3EDE2.toInt(), card = 0xFFF8F4EC.toInt(), cardLine = 0xFFD9CFBE.toInt(),
        cardSelf = 0xFFF5E1DA.toInt(), outline = 0xFF8E8578.toInt(), faint = 0xFFA2998B.toInt(),
        spouse = 0xFFB23E2D.toInt(), selfBorder = 0xFFB23E2D.toInt(),
        text = 0xFF1F2A29.toInt(), textSub = 0xFF6B6357.toInt(), cardRadius = 9f
    )

    private val ClassicPalette = Palette(
        bg = 0xFFFAF6F2.toInt(), card = 0xFFFFFFFF.toInt(), cardLine = null,
        cardSelf = 0xFFF7E4DE.toInt(), outline = 0xFF8D8A85.toInt(), faint = 0xFFA9A49C.toInt(),
        spouse = 0xFFB4473C.toInt(), selfBorder = 0xFFB4473C.toInt(),
        text = 0xFF23211F.toInt(), textSub = 0xFF6F6A63.toInt(), cardRadius = 20f
    )

    private fun paletteOf(style: JrxStyle): Palette =
        if (style == JrxStyle.JIASHU) JiashuPalette else ClassicPalette

    /**
     * 路由成果：渲染一律只读它、不再自算坐标。
     */
    private fun routingOf(model: GraphModel) = GraphEdgeRouting.route(model)

    /** 分辨率缩放 + textMul：一处定、处处用（渲染 outW 与几何尺寸 scaleOf 共用）。 */
    private data class Fit(val scale: Float, val outW: Int, val textMul: Float)

    /**
     * The width and height include the fixed margin on both sides. With natW = 540, STANDARD gives
     * scale max(1080/540, 1) × 1 = 2, under the cap 2048/540 ≈ 3.79, so outW = 1080 and textMul =
     * 1. HD gives 4, so outW = 2160 and textMul = 2.
     */
    private fun fitOf(model: GraphModel, quality: Quality, textScale: Float): Fit {
        val b = routingOf(model).nodeBounds
        val natW = (b.width * textScale + MARGIN * 2)
        val natH = (b.height * textScale + MARGIN * 2)
        // The factor is floored at 1, so a graph wider than minWidth is never shrunk by this step.
        // Only the maxEdge cap on the next line can shrink it.
        var scale = (quality.minWidth / natW).coerceAtLeast(1f) * quality.scaleMul
        scale = minOf(scale, quality.maxEdge / natW)
        val outW = (natW * scale + 0.5f).toInt().coerceAtLeast(1)
        var textMul = outW / 1080f
        // 外围留白按 textMul 估算，超出长边则整体压回
        val topPad = TITLE_FONT * textMul * 2.5f
        val footPad = FOOT_FONT * textMul * 4.5f
        val cap = quality.maxEdge - (topPad + footPad)
        // If the graph is too tall, the scale is set by height instead. The width and textMul are
        // then taken from the smaller scale, while the padding stays as estimated above.
        if (natH * scale > cap) {
            scale = cap / natH
            val fw = (natW * scale + 0.5f).toInt().coerceAtLeast(1)
            textMul = fw / 1080f
            return Fit(scale, fw, textMul)
        }
        return Fit(scale, outW, textMul)
    }

    fun scaleOf(model: GraphModel, quality: Quality, textScale: Float = 1.0f): Float =
        fitOf(model, quality, textScale).scale

    private const val MARGIN = 40f
    private const val TITLE_H = 150f
    private const val TITLE_FONT = 44f
    private const val FOOT_H = 110f
    private const val FOOT_FONT = 26f
    private const val NAME_TEXT = 16f
    private const val TITLE_TEXT = 13f
    const val NAME_TEXT_SIZE = NAME_TEXT

    /** 线型图例。 */
    const val LINE_LEGEND = "实线：夫妻 · 父母子女    虚线：兄弟姐妹 · 堂表亲"

    data class NodeInfo(val name: String, val title: String?, val deceased: Boolean)

    fun render(
        model: GraphModel, byId: Map<String, NodeInfo>, selfId: String?,
        quality: Quality,
        titleLine: String,
        today: LocalDate? = null,
        edgeLabels: Boolean = false,
        footNote: String? = null,
        textScale: Float = 1.0f,
        themeStyle: JrxStyle = JrxStyle.JIASHU
    ): Bitmap {
        /**
         * Routing runs once here and its result is used for every coordinate below, so edges,
         * cards and labels share the same bounds.
         */
        val pal = paletteOf(themeStyle)
        val routing = GraphEdgeRouting.route(model)
        val b = routing.nodeBounds // 节点包围盒，供 renderPx/renderPy 共用
        val natW = (b.width * textScale + MARGIN * 2)
        val natH = (b.height * textScale + MARGIN * 2)
        val fit = fitOf(model, quality, textScale)
        val scale = fit.scale
        val outW = fit.outW
        val drawH = natH * scale
        // 标题/页脚字号随实际出片宽度等比放大：mul = 出片宽 / 1080
        val mul = fit.textMul

        val titleFont = TITLE_FONT * mul
        val footFont = FOOT_FONT * mul

        // 页脚「注记」+ 待核对亲子关系条数汇总行（两者各自可空，只留存在的）
        val footLines = buildList {
            footNote?.takeIf { it.isNotBlank() }?.let { add(it) }
            model.parentGenerationConflicts.size.takeIf { it > 0 }?.let { add("另有 ${it} 条亲子关系待核对（未绘线）") }
        }
        /**
         * The watermark always takes one footer row, so this is at least 1.
         */
        val footLineCnt = footLines.size + 1 // + 水印固定一行
        val topPad = titleFont * 1.5f
        val bottomPad = footFont * 1.5f
        /**
         * The height is built top-down from the same terms used for the offsets below. For
         * example, with mul = 1, drawH = 900 and footLineCnt = 2, the height is 66 + 44 + 900 + 52
         * + 39 + 0.5, which gives 1101 px.
         */
        val imgH = (topPad + titleFont + drawH + footLineCnt * footFont + bottomPad + 0.5f).toInt().coerceAtLeast(1)
        val bmp = Bitmap.createBitmap(outW, imgH, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp)
        cv.drawColor(pal.bg)

        val ox = MARGIN * scale
        /**
         * The content starts below the top padding (1.5 × titleFont) plus the title row. nodeRect
         * repeats this offset as 2.5 × titleFont plus the margin.
         */
        val oy = topPad + titleFont + MARGIN * scale

        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Each stroke width grows with scale but keeps a fixed base, so lines stay visible at
            // small scales.
            color = pal.outline; strokeWidth = 3f * scale + 1f; style = Paint.Style.STROKE
        }
        val spousePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.spouse; strokeWidth = 5f * scale + 1.5f; style = Paint.Style.STROKE
        }
        val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.faint; strokeWidth = 2f * scale + 1f; style = Paint.Style.STROKE
            pathEffect = DashPathEffect(floatArrayOf(16f * scale, 10f * scale), 0f)
        }

        // 边：paths 是折线点列，换算到像素后直接描线
        for (rp in routing.paths) {
            val paint = when (rp.style) {
                GraphEdgeRouting.RouteStyle.SPOUSE -> spousePaint
                GraphEdgeRouting.RouteStyle.SOLID -> linePaint
                GraphEdgeRouting.RouteStyle.DASHED -> dashPaint
            }
            val pa = Path()
            rp.points.forEachIndexed { i, pt ->
                val px = renderPx(ox, b, textScale, scale, pt.x)
                val py = renderPy(oy, b, textScale, scale, pt.y)
                if (i == 0) pa.moveTo(px, py) else pa.lineTo(px, py)
            }
            cv.drawPath(pa, paint)
        }
        // 拱桥：掩去交叉点后描弧
        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = pal.bg }
        for (c in routing.crossings) {
            val ccx = renderPx(ox, b, textScale, scale, c.x)
            val ccy = renderPy(oy, b, textScale, scale, c.y)
            val r = c.radius * textScale * scale
            // A background-coloured disc slightly wider than the bridge erases the crossed line
            // before the arc is drawn over it.
            cv.drawCircle(ccx, ccy, r + 1f * scale, maskPaint)
            val arcPaint = when (c.style) {
                GraphEdgeRouting.RouteStyle.SPOUSE -> spousePaint
                GraphEdgeRouting.RouteStyle.SOLID -> linePaint
                GraphEdgeRouting.RouteStyle.DASHED -> dashPaint
            }
            val ap = Path().apply {
                // This quadratic curve runs from cx − r to cx + r with its control point 2r above.
                // Its highest point is therefore r above the crossing: for r = 10 the peak is at
                // cy − 10.
                moveTo(ccx - r, ccy); quadTo(ccx, ccy - 2 * r, ccx + r, ccy)
            }
            cv.drawPath(ap, arcPaint)
        }

        // 群组标注（叠在边上层、卡底下）
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.textSub; textSize = 20f * textScale * scale; textAlign = Paint.Align.CENTER
        }
        for (g in model.groupLabels) {
            // Canvas text is drawn on its baseline, so adding one textSize hangs the label below
            // its anchor y. It is centred on the group's midpoint.
            cv.drawText(g.text, renderPx(ox, b, textScale, scale, g.x + g.w / 2), renderPy(oy, b, textScale, scale, g.y) + labelPaint.textSize, labelPaint)
        }

        // 辈分行文字标识
        labelPaint.textAlign = Paint.Align.LEFT
        for (l in model.laneMarks) {
            // Lane marks are left-aligned at their anchor x. The alignment is reset to CENTER
            // afterwards because the same paint is reused.
            cv.drawText(l.text, renderPx(ox, b, textScale, scale, l.x), renderPy(oy, b, textScale, scale, l.y) + labelPaint.textSize * 0.9f, labelPaint)
        }
        labelPaint.textAlign = Paint.Align.CENTER

        // 节点卡片
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val selfPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.selfBorder; style = Paint.Style.STROKE; strokeWidth = 4f * scale
        }
        // 卡片外缘线（仅配色给出 cardLine 时绘制）
        val cardLinePaint = pal.cardLine?.let {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = it; style = Paint.Style.STROKE; strokeWidth = 1.5f * scale
            }
        }
        val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.text; typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            textSize = NAME_TEXT * textScale * scale
        }
        val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.textSub; textSize = TITLE_TEXT * textScale * scale
        }
        val nameLineH = 20f * textScale * scale
        val subLineH = 18f * textScale * scale

        model.nodes.forEach { n ->
            val info = byId[n.personId] ?: return@forEach
            val rect = renderCardRect(textScale, scale, ox, b, oy, n)
            val cardCx = rect.centerX()
            val cardCy = rect.centerY()
            cardPaint.color = if (n.personId == selfId) pal.cardSelf else pal.card
            val rad = pal.cardRadius * scale
            cv.drawRoundRect(rect, rad, rad, cardPaint)
            // 本人卡片描强调边框；其余卡片描外缘线（若有）
            val border = if (n.personId == selfId) selfPaint else cardLinePaint
            border?.let { cv.drawRoundRect(rect, rad, rad, it) }

            val deceased = info.deceased
            // The alpha is set on every pass because the text paints are shared across nodes.
            // Otherwise a deceased person's dimmed alpha of 160 would carry over to the next card.
            namePaint.alpha = if (deceased) 160 else 255
            subPaint.alpha = if (deceased) 160 else 255
            // 文字宽度为卡宽减去左右内边距
            val textW = (n.w - 16f) * textScale * scale
            val nameLay = staticLayout(info.name, namePaint, textW)
            val subText = info.title?.takeIf { it.isNotEmpty() }
            val subLay = subText?.let { staticLayout(it, subPaint, textW) }
            val subGap = if (subLay != null) 4f * scale else 0f
            // The block height counts wrapped lines at fixed row heights, not the layout's own
            // height. It adds a gap only when a title line exists.
            val blockH = nameLay.lineCount * nameLineH + (subLay?.lineCount ?: 0) * subLineH + subGap
            // 姓名与头衔整体在卡内垂直居中
            var lineTop = cardCy - blockH / 2
            drawLayout(cv, nameLay, namePaint, cardCx, lineTop, nameLineH)
            subLay?.let {
                lineTop += nameLay.lineCount * nameLineH + subGap
                drawLayout(cv, it, subPaint, cardCx, lineTop, subLineH)
            }
        }
        // 关系标注：文字位于标注点上方，底衬圆角色块
        if (edgeLabels) {
            val lblPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // This size uses scale but not textScale, unlike the card and group text.
                color = pal.textSub; textSize = 20f * scale; textAlign = Paint.Align.CENTER
            }
            val fm = lblPaint.fontMetrics
            val textH = fm.descent - fm.ascent
            val padX = 8f * scale
            val padY = 2f * scale
            val gap = 6f * scale
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = pal.card }
            for (l in GraphEdgeLabels.compute(routing)) {
                val px = renderPx(ox, b, textScale, scale, l.x)
                val py = renderPy(oy, b, textScale, scale, l.y)
                // The label's reference line sits half a text height plus a gap above the anchor
                // point. The background box spans ascent to descent around that line, with
                // padding.
                val baseY = py - textH / 2 - gap
                val tw = lblPaint.measureText(l.text)
                cv.drawRoundRect(
                    RectF(px - tw / 2 - padX, baseY + fm.ascent - padY, px + tw / 2 + padX, baseY + fm.descent + padY),
                    8f * scale, 8f * scale, bgPaint
                )
                cv.drawText(l.text, px, baseY - (fm.ascent + fm.descent) / 2, lblPaint)
            }
        }

        // 标题
        val tp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.text; textSize = titleFont; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        cv.drawText(titleLine, outW / 2f, topPad + titleFont * 0.9f, tp)

        // 页脚：注记行在上，末行水印
        val fp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pal.textSub; textSize = footFont; textAlign = Paint.Align.CENTER
        }
        /**
         * The watermark sits on the bottom row. Footnote lines stack upward at 1.15 × footFont
         * each, so with two footnote lines they sit 2.3 and 1.15 footFonts above it.
         */
        var fy = bmp.height - bottomPad - footFont * 0.1f
        footLines.forEachIndexed { i, s -> cv.drawText(s, outW / 2f, fy - footFont * 1.15f * (footLines.size - i), fp) }
        cv.drawText("家人侠 · 请在手机空间中，给家人留一个位置", outW / 2f, fy, fp)

        return bmp
    }

    /**
     * Maps a model x to pixels: the offset from the bounds' left edge, times textScale and scale,
     * plus ox. For example, with x = b.left + 100, textScale 1, scale 2 and ox 80, the result is
     * 280.
     */
    private fun renderPx(ox: Float, b: GraphEdgeRouting.Bounds, textScale: Float, scale: Float, x: Float): Float =
        ox + (x - b.left) * textScale * scale
    private fun renderPy(oy: Float, b: GraphEdgeRouting.Bounds, textScale: Float, scale: Float, y: Float): Float =
        oy + (y - b.top) * textScale * scale

    /**
     * The card's top-left corner comes from the same mapping as the edges. Its size is the node
     * size times textScale × scale.
     */
    private fun renderCardRect(
        textScale: Float, scale: Float, ox: Float, b: GraphEdgeRouting.Bounds, oy: Float, n: GraphNode
    ): RectF {
        val px = renderPx(ox, b, textScale, scale, n.x)
        val py = renderPy(oy, b, textScale, scale, n.y)
        return RectF(px, py, px + n.w * textScale * scale, py + n.h * textScale * scale)
    }

    /**
     * The month is not zero-padded.
     */
    fun titleLine(selfName: String, today: LocalDate): String =
        "${selfName}的家人 · ${today.year}年${today.monthValue}月"

    /** 节点卡片在出图坐标系中的矩形（按 scaleOf 的缩放）。 */
    fun nodeRect(model: GraphModel, quality: Quality, n: GraphNode, textScale: Float = 1.0f): RectF {
        // This routes the model again and calls fitOf, so each call repeats the layout work done
        // for render.
        val b = GraphEdgeRouting.route(model).nodeBounds
        val fit = fitOf(model, quality, textScale)
        val scale = fit.scale
        val contentTop = TITLE_FONT * fit.textMul * 2.5f + MARGIN * scale
        // Same x and y as render's card rect: the vertical offset is the title band plus the scaled margin.
        val left = ((n.x - b.left) * textScale + MARGIN) * scale
        val top = (n.y - b.top) * textScale * scale + contentTop
        return RectF(left, top, left + n.w * textScale * scale, top + n.h * textScale * scale)
    }

    /**
     * StaticLayout is used only to find line breaks. The width is rounded up and kept at least 1,
     * so cards narrower than the 16-unit padding still get a valid builder width.
     */
    private fun staticLayout(s: String, p: TextPaint, w: Float): StaticLayout =
        StaticLayout.Builder.obtain(s, 0, s.length, p, ceil(w).toInt().coerceAtLeast(1))
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setIncludePad(true)
            .build()

    /**
     * Each line is trimmed, measured and centred on cx itself, instead of relying on the layout's
     * alignment. Lines that are blank after trimming are skipped, but they still keep their row.
     */
    private fun drawLayout(cv: Canvas, lay: StaticLayout, p: TextPaint, cx: Float, topY: Float, lineHeightPx: Float) {
        val asc = p.ascent()
        val desc = p.descent()
        for (i in 0 until lay.lineCount) {
            val text = lay.text.subSequence(lay.getLineStart(i), lay.getLineEnd(i)).toString().trim()
            if (text.isEmpty()) continue
            val w = p.measureText(text)
            val rowCenter = topY + lineHeightPx * i + lineHeightPx / 2
            // 每行在固定行盒内垂直居中
            val baseline = rowCenter - (asc + desc) / 2
            cv.drawText(text, cx - w / 2, baseline, p)
        }
    }
}
