/*
 * Turns each member of a FamilyOverview that passes the filter into a PersonPickItem. Each item's
 * label joins the name with a kinship title and a deceased tag. The items are then sorted by core
 * group rank and by the full pinyin of the name.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.domain.pinyin.PinyinIndex

/**
 * 受限选人列表：把 [FamilyOverview] 里的成员转成「姓名（称谓）」展示清单。
 *
 * 每人附带其关系称谓（"我" / 展示称谓）与已故标记。
 */
object PersonPickList {

    /**
     * 构建清单。
     * @param overview   家族总览；为 null 时返回空列表
     * @param filter     进一步筛选条件；默认全收
     */
    fun build(
        overview: FamilyOverview?,
        filter: (PersonOverview) -> Boolean = { true },
    ): List<PersonPickItem> {
        if (overview == null) return emptyList()
        return overview.byId.values
            .filter(filter)
            .map { ov ->
                val p = ov.person
                // SELF is shown as 我, and UNRELATED gets no title, so a custom title on an
                // unrelated member never appears in the label.
                val title = when (ov.result.kind) {
                    KinshipKind.SELF -> "我"
                    KinshipKind.UNRELATED -> null // 无关系：不带「无关系」等冗余提示，仅展示姓名
                    else -> ov.displayTitle
                }
                val tag = buildList {
                    if (title != null) add(title)
                    if (p.livingStatus == LivingStatus.DECEASED) add("已故")
                }
                // For example, title 父亲 for a deceased member gives name（父亲 · 已故）, while a living
                // member with no title gives just the name.
                val label: String =
                    tag.joinToString(" · ").takeIf { it.isNotEmpty() }
                        ?.let { "${p.name}（$it）" }
                        ?: p.name
                PersonPickItem(personId = p.id, name = p.name, label = label, overview = ov)
            }
            // 排序：按 FamilyOrdering 的核心分组序（无分组者排最后），同组按姓名全拼。
            .sortedWith(compareBy({ it.overview?.result?.coreGroup?.let { g -> FamilyOrdering.groupRankOf(g) } ?: 99 },
                { io.github.ixveren.jiarenxia.domain.pinyin.PinyinIndex.of(it.name).full }))
    }
}
