package io.github.ixveren.jiarenxia.domain

/** 受限选人列表的一项 */
data class PersonPickItem(
    val personId: String,
    val name: String,
    /** 展示用：姓名 + 关系称谓（若有）+ 已故标记，如「姓名（称谓 · 已故）」 */
    val label: String,
    /**
     * 该成员的完整 [PersonOverview]（与 [label] 同一份计算）。
     */
    val overview: PersonOverview? = null,
)
