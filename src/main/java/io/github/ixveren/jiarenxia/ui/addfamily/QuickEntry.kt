package io.github.ixveren.jiarenxia.ui.addfamily

import io.github.ixveren.jiarenxia.core.model.RelationRole

data class QuickEntry(
    val label: String,
    val resolvedAnchorId: String = "",
    val candidateAnchorIds: List<String> = emptyList(),
    val missingRoles: List<RelationRole> = emptyList(),
    val enabled: Boolean = true,
    val missingHintMessage: String? = null,
    // 未启用时指向有效锚点：提示文案 + 预选角色/锚点
    val missingHintRoles: List<RelationRole> = emptyList(),
    val missingHintAnchorId: String = "",
    val isMore: Boolean = false,
    val isOtherAnchor: Boolean = false,
) {
    /**
     * Enum constant names of missingRoles, in the same order; empty when missingRoles is empty.
     */
    val roleNames: List<String> get() = missingRoles.map { it.name }
}
