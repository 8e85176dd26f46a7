/*
 * Enumerates eight graph branches, each carrying a fixed Chinese label string.
 */
package io.github.ixveren.jiarenxia.ui.graph

enum class GraphBranch(val label: String) {
    ALL("全部"),
    FATHER("父系"),
    MOTHER("母系"),
    SPOUSE("配偶方"),
    SPOUSE_FATHER("配偶父系"),
    SPOUSE_MOTHER("配偶母系"),
    SIBLINGS("兄弟姐妹"),
    DESCENDANTS("子孙"),
}
