package io.github.ixveren.jiarenxia.core.model

/** 清单种类 */
enum class ChecklistKind {
    /** 待产包清单 */
    BIRTH_BAG,

    /** 产后清单 */
    POSTNATAL,
}
