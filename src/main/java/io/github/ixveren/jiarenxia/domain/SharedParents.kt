/*
 * Records which parents a sibling shares, as two side flags and a display label.
 */
package io.github.ixveren.jiarenxia.domain

enum class SharedParents(val fatherSide: Boolean, val motherSide: Boolean, val label: String) {
    BOTH(true, true, "同父同母"),
    FATHER(true, false, "同父"),
    MOTHER(false, true, "同母"),
    UNKNOWN(false, false, "暂不确定");
}
