/*
 * Holds one kinship answer between an observer and a target, together with the step path it came
 * from. Its display title and optional core grouping are both derived on each read, not stored.
 */
package io.github.ixveren.jiarenxia.core.kinship

import io.github.ixveren.jiarenxia.core.model.RelationshipType

// 称谓结果。observerId=观察者，targetId=被称呼者；standardTitle 可为 null，此时以 structuralDescription 兜底显示。
data class KinshipResult(
    val observerId: String,
    val targetId: String,
    val relationshipPath: List<PathStep>,
    val structuralDescription: String,
    val standardTitle: String?,
    val customTitle: String? = null,
    val confidence: Confidence,
    val missingInformation: Set<MissingInformation>,
    val kind: KinshipKind,
) {
    // 显示文本：自定义称谓优先 → 标准称谓 → 结构化描述兜底。
    val displayTitle: String
        get() = customTitle ?: standardTitle ?: structuralDescription

    // 四组 + 配偶的父母的分组判定；含隐式步骤（implicit）的路径一律不归组。
    val coreGroup: CoreGroup?
        get() {
            // Checked before matching, so even a single PARENT step marked implicit yields null.
            if (relationshipPath.any { it.implicit }) return null
            // Matches the whole ordered type list, so [SPOUSE, PARENT] gives SPOUSE_PARENTS, while
            // [PARENT, SPOUSE], an empty path or any longer path gives null.
            return when (relationshipPath.map { it.type }) {
                listOf(RelationshipType.PARENT) -> CoreGroup.PARENTS
                listOf(RelationshipType.PARENT, RelationshipType.PARENT) -> CoreGroup.GRANDPARENTS
                listOf(RelationshipType.SPOUSE) -> CoreGroup.SPOUSE
                listOf(RelationshipType.CHILD) -> CoreGroup.CHILDREN
                listOf(RelationshipType.SPOUSE, RelationshipType.PARENT) -> CoreGroup.SPOUSE_PARENTS
                else -> null
            }
        }
}
