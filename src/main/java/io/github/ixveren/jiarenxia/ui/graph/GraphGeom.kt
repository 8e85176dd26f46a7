/*
 * Layout sizes for graph cards, name and title text, chips, gaps and channels, given as plain
 * floats with no unit; card width is bounded by CARD_MIN_W and CARD_MAX_W.
 */
package io.github.ixveren.jiarenxia.ui.graph

object GraphGeom {
    const val CARD_MIN_W = 72f
    const val CARD_MAX_W = 104f
    const val CARD_MIN_H = 96f
    const val CARD_PAD = 8f
    const val AVATAR = 28f
    const val NAME_SIZE = 16f
    const val NAME_LH = 20f
    const val TITLE_SIZE = 13f
    const val TITLE_LH = 18f
    const val MEMBER_GAP = 8f
    const val LABEL_SIZE = 12f
    const val CHIP_H = 48f
    const val EDGE = 14f
    const val CHIP_GAP = 6f
    const val BLOCK_GAP = 20f
    const val ROW_GAP = 28f
    const val CHANNEL = 56f
}
