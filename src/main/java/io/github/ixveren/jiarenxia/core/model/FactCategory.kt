/*
 * Preset fact categories, each holding a fixed Chinese label string.
 */
package io.github.ixveren.jiarenxia.core.model

/** 预设分类 */
enum class FactCategory(val label: String) {
    SIZE("尺码"),
    FOOD_LIKE("爱吃"),
    FOOD_AVOID("忌口"),
    HEALTH("过敏与身体"),
    HOBBY("爱好"),
    WISH("想要的"),
    /**
     * CUSTOM ends with a semicolon because the enum body continues with the needsLabel property.
     */
    CUSTOM("自定义");

    /** 该分类是否需要额外的标签（SIZE 与 CUSTOM） */
    val needsLabel: Boolean get() = this == SIZE || this == CUSTOM
}
