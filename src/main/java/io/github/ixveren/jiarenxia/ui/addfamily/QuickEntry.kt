package io.github.ixveren.jiarenxia.ui.addfamily

import io.github.ixveren.jiarenxia.core.model.RelationRole

data class QuickEntry(
    val label: String,
    val anchorId: String = "",
    val anchorCandidates: List<String> = emptyList(),
    val roles: List<RelationRole> = emptyList(),
    val enabled: Boolean = true,
    val hint: String? = null,
    // 未启用时指向有效锚点：提示文案 + 预选角色/锚点
    val hintRoles: List<RelationRole> = emptyList(),
    val hintAnchorId: String = "",
    val moreSection: Boolean = false,
    val trailing: Boolean = false,
) {
    /**
     * Enum constant names of roles, in the same order; empty when roles is empty.
     */
    val roleNames: List<String> get() = roles.map { it.name }
}
