/*
 * Measures node cards, marker chips and edge labels with Android text paints, and hands the
 * results to graph layout through sizer, a GraphCardSizer that delegates to cardOf, chipOf and
 * labelOf. Every call builds new paints, so calls share no state. A card's width is fixed first
 * from measured text, and that width then becomes the wrap width that sets the line counts and the
 * height.
 */
package io.github.ixveren.jiarenxia.ui.graph

import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.ceil

/**
 * 用 Android 文本测量估算卡片尺寸，
 * 产出 [GraphCardSizer]，让节点卡、浮标与边标签的尺寸贴近实际渲染。
 */
object GraphTextMeasure {

    /**
     * The size value goes straight into textSize with no density scaling, so every result is in
     * raw paint units.
     */
    private fun paint(sizeSp: Float, medium: Boolean = false): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sizeSp
        typeface = if (medium) Typeface.create("sans-serif-medium", Typeface.NORMAL) else Typeface.DEFAULT
    }

    /**
     * The width is rounded up and held at 1 or more so the layout never gets a zero width.
     */
    private fun wrapLayout(text: String, p: TextPaint, innerW: Float): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, p, ceil(innerW).toInt().coerceAtLeast(1))
            .setAlignment(Layout.Alignment.ALIGN_CENTER).setIncludePad(true).build()

    /**
     * 节点卡片宽/高。
     * 宽 = min(名字单行宽, name/title 的最长词, 104 的内容上限) + 内边距，且不小于 72；
     * 高按名字与标题折行后的行数累加，且不小于 96。
     */
    fun cardOf(name: String, title: String): Pair<Float, Float> {
        val np = paint(16f, true)
        val tp = paint(13f)
        // The widest single word of the name or the title is the narrowest content width that word
        // wrapping can reach without breaking a word.
        val contentW = kotlin.math.max(maxTokenWidth(np, name), maxTokenWidth(tp, title))
        // Width stays within 72..104. For example, a 200-wide name whose longest word is 50 gives
        // min(216, min(66, 104)) = 66, which is then raised to 72.
        val w = kotlin.math.max(72f, kotlin.math.min(np.measureText(name) + 16f,
            kotlin.math.min(contentW + 16f, 104f)))
        val inner = w - 16f
        val nameLines = wrapLayout(name, np, inner).lineCount
        val titleLines = if (title.isNotEmpty()) wrapLayout(title, tp, inner).lineCount else 0
        // For example, 2 name lines and 1 title line give 44+40+4+18+11 = 117; a single-line name
        // with no title gives 75, which is raised to 96.
        val h = 44f + (nameLines * 20f) + (if (titleLines > 0) 4f + titleLines * 18f else 0f) + 11f
        return w to kotlin.math.max(96f, h)
    }

    /** 文本内最长连续词（空格/全角空格/制表符/换行切分）的像素宽 = 词级自动换行能达到的最小内容宽 */
    private fun maxTokenWidth(p: TextPaint, text: String): Float {
        if (text.isEmpty()) return 0f
        var m = 0f
        // Splits on ASCII space, full-width space, tab and newline; empty tokens measure as 0.
        for (tok in text.split(' ', '　', '\t', '\n')) m = kotlin.math.max(m, p.measureText(tok))
        return m
    }

    /**
     * 浮标 chip 尺寸：用 paint 实测文本宽 + 左右内边距，高固定。
     */
    fun chipOf(label: String): Pair<Float, Float> {
        val tp = paint(13f)
        // 28 is the total left plus right padding.
        return (tp.measureText(label) + 28f) to 48f
    }

    /**
     * 边标签尺寸：同样从 paint 实测文本宽 + 左右内边距，高固定。
     */
    fun labelOf(text: String): Pair<Float, Float> {
        val tp = paint(12f)
        return (tp.measureText(text) + 8f) to 18f
    }

    /** 基于上述测量的尺寸函数 */
    val sizer = object : GraphCardSizer {
        // The self flag is ignored, so the self card is sized like any other.
        override fun measure(name: String, title: String, self: Boolean): Pair<Float, Float> = cardOf(name, title)
        override fun chipOf(label: String): Pair<Float, Float> = GraphTextMeasure.chipOf(label)
        override fun labelOf(text: String): Pair<Float, Float> = GraphTextMeasure.labelOf(text)
    }
}
