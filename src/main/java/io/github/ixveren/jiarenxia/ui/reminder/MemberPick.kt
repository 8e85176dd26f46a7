package io.github.ixveren.jiarenxia.ui.reminder

/** 成员选择器的两种打开模式：新增关怀 / 编辑已有关怀。 */
internal sealed interface MemberPick {
    /** 新增关怀。 */
    data object Add : MemberPick

    /** 编辑关怀：[row] 为被编辑的那一行。 */
    data class Edit(val row: HomeVisitRow) : MemberPick
}
