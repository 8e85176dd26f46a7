/*
 * Keeps a pending question about two spouses' children: each candidate child is already linked to
 * one spouse, and checkedSpecs turns the user's picks into PARENT relationships from the other
 * spouse.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType

/**
 * 共同孩子询问状态：两位配偶各自已记录的孩子候选，交给 UI 让用户挑选要补建关系的孩子。
 */
data class CommonChildrenAsk(
    val spouseAId: String,
    val spouseAName: String,
    val spouseBId: String,
    val spouseBName: String,
    val candidates: List<CommonChildCandidate>,
    val noticeName: String? = null,
    val checkedIds: Set<String> = emptySet(),
    val parentLabel: String? = null
) {
    fun sideNameOf(c: CommonChildCandidate): String {
        // Any candidate whose existing parent is not spouse A is named as spouse B's side.
        return if (c.existingParentId == spouseAId) spouseAName else spouseBName
    }

    /** 根据用户勾选生成将要补建的父子关系列表；只有一个候选时不看勾选。 */
    fun checkedSpecs(): List<RelationshipSpec> {
        // With exactly one candidate, checkedIds is ignored, so that child is linked even when
        // nothing is ticked; with no candidates the result is empty.
        val selected = if (candidates.size == 1) {
            candidates
        } else {
            candidates.filter { it.child.id in checkedIds }
        }
        return selected.map { cand ->
            // 新的父母是孩子尚未关联的另一方
            val newParent = if (cand.existingParentId == spouseAId) spouseBId else spouseAId
            RelationshipSpec(
                newParent,
                cand.child.id,
                RelationshipType.PARENT,
                null
            )
        }
    }
}
