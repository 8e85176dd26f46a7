/*
 * Gives the layout the sizes of cards, family chips and edge labels in dp, and lets callers supply
 * their own measure. chipOf and labelOf default to width estimates from textW. Default ignores the
 * self flag and uses cardOf.
 */
package io.github.ixveren.jiarenxia.ui.graph

import kotlin.math.ceil

/**
 * 卡片尺寸度量注入口：布局层只吃数字，由调用方给出卡片、芯片与标签的 (宽, 高)。
 * [Default] 为字面量估算实现。
 */
fun interface GraphCardSizer {

    /**
     * 量测一张节点卡；返回 (宽, 高) dp。
     *
     * @param name 姓名
     * @param title 辈分/角色文案（可能空）
     * @param self 是否为自己的卡片
     */
    fun measure(name: String, title: String, self: Boolean): Pair<Float, Float>

    /** 家庭标签芯片尺寸（内距 + 13sp 文字）。 */
    fun chipOf(label: String): Pair<Float, Float> =
        (textW(label, 13f) + 28f) to 48f

    /** 连线标签文本框估算尺寸（12sp 文字，单行）。 */
    fun labelOf(text: String): Pair<Float, Float> =
        (textW(text, 12f) + 8f) to 18f

    companion object {
        /** 文本宽度字面量估算（sp→dp，1sp=1dp）：码位大于 U+2E7F 的字符按 1.0、其余按 0.65 加权求和。 */
        fun textW(text: String, sizeSp: Float): Float {
            var w = 0f
            // Example: "张三" at 16sp gives 2 × 1.0 × 16 = 32, and "Ab" gives 1.3 × 16 = 20.8.
            for (ch in text) w += if (ch.code > 0x2E7F) 1.0f else 0.65f
            return w * sizeSp
        }

        /**
         * 默认实现：字面量估算（宽夹 72~104，高下限 96）。
         */
        val Default: GraphCardSizer = GraphCardSizer { name, title, _ ->
            cardOf(name, title)
        }

        /** 默认卡片量测。 */
        fun cardOf(name: String, title: String): Pair<Float, Float> {
            val nameW = textW(name, 16f)
            val titleW = textW(title, 13f)
            // The 16 is horizontal padding. A 32-wide name gives 48, which is raised to 72, and
            // widths never exceed 104.
            val w = maxOf(72f, minOf(nameW + 16f, 104f))
            // 行高：姓名 20dp、称谓 18dp
            val nameLines = ceil(nameW / (w - 16f)).toInt().coerceAtLeast(1)
            val titleLines = if (title.isEmpty()) 0
            else ceil(titleW / (w - 16f)).toInt().coerceAtLeast(1)
            // For "张三" with no title: 20 + 44 + 11 = 75, raised to 96. With a four-character
            // title: 52/56 gives one line, so 75 + 22 = 97.
            val h = nameLines * 20f + 44f +
                (if (titleLines > 0) titleLines * 18f + 4f else 0f) + 11f
            return w to maxOf(96f, h)
        }

        /** 默认家庭标签芯片量测。 */
        fun chipOf(label: String): Pair<Float, Float> =
            (textW(label, 13f) + 28f) to 48f

        /** 默认连线标签量测。 */
        fun labelOf(text: String): Pair<Float, Float> =
            (textW(text, 12f) + 8f) to 18f
    }
}
