/*
 * Builds an offer to record a child under a second parent. ask reads a FamilyGraph without
 * changing it: it finds the child's parents, then that parent's spouses, and returns a
 * CommonChildrenAsk with one candidate only when every check passes; otherwise it returns null.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType

object ParentCompletion {

    /** 孩子只有一位已知父/母、且其恰有一位异性配偶时，询问是否把孩子也记为该配偶的子女。 */
    fun ask(
        graph: FamilyGraph,
        childId: String,
        noticeName: String? = null,
    ): CommonChildrenAsk? {
        // associateBy keeps the last person for a repeated id.
        val byId = graph.persons.associateBy { it.id }
        val child = byId[childId] ?: return null
        // A parent link can be stored either way, as PARENT from parent to child or CHILD from
        // child to parent. toSet merges both forms of the same pair into one id.
        val parentIds = graph.relationships
            .mapNotNull { relationship ->
                when {
                    relationship.type == RelationshipType.PARENT &&
                        relationship.targetPersonId == childId -> relationship.sourcePersonId
                    relationship.type == RelationshipType.CHILD &&
                        relationship.sourcePersonId == childId -> relationship.targetPersonId
                    else -> null
                }
            }
            .toSet()
        // Zero parents, or two or more, yields null. For example, PARENT P→C plus CHILD C→P still
        // gives {P} and continues.
        val parentId = parentIds.singleOrNull() ?: return null
        if (parentId == childId) return null
        val parent = byId[parentId] ?: return null
        // SPOUSE is read as undirected, so the parent may sit at either end.
        val spouseIds = graph.relationships
            .filter { it.type == RelationshipType.SPOUSE }
            .mapNotNull { relationship ->
                when (parentId) {
                    relationship.sourcePersonId -> relationship.targetPersonId
                    relationship.targetPersonId -> relationship.sourcePersonId
                    else -> null
                }
            }
            .toSet()
        val spouseId = spouseIds.singleOrNull() ?: return null
        if (spouseId == childId || spouseId == parentId) return null
        val spouse = byId[spouseId] ?: return null
        // Only a spouse whose gender differs from the parent's is offered.
        if (spouse.gender == parent.gender) return null

        // Labels are chosen by gender: a MALE child or spouse gets the first label, and any other
        // value gets the second.
        return CommonChildrenAsk(
            spouseAId = parentId,
            spouseAName = parent.name,
            spouseBId = spouseId,
            spouseBName = spouse.name,
            candidates = listOf(
                CommonChildCandidate(
                    child = child,
                    existingParentId = parentId,
                    childLabel = if (child.gender == Gender.MALE) "儿子" else "女儿",
                ),
            ),
            noticeName = noticeName,
            parentLabel = if (spouse.gender == Gender.MALE) "父亲" else "母亲",
        )
    }
}
