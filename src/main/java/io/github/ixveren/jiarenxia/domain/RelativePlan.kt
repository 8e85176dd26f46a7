/*
 * Builds the labels and relationship specs used when a person is added in a family role relative
 * to an anchor person. It reads only the FamilyGraph and the arguments passed in, and keeps no
 * state of its own. roleLabel and baseAppellation turn a role into a kinship term that depends on
 * the anchor's gender as a parent. middleCandidates uses parentIdsOf, siblingIdsOf and
 * siblingLabel to list the anchor's parents' siblings, along with a description of the path to
 * each one. buildSpecs then turns the chosen lineage mode into specs, and uses cousinSpec for the
 * COUSIN case.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder

object RelativePlan {
    /**
     * Holds the six sibling roles, covering both the ordered (elder/younger) and unordered forms.
     */
    val SIBLING_ROLES = setOf(
        RelationRole.ELDER_BROTHER,
        RelationRole.YOUNGER_BROTHER,
        RelationRole.ELDER_SISTER,
        RelationRole.YOUNGER_SISTER,
        RelationRole.BROTHER,
        RelationRole.SISTER,
    )

    /**
     * 身份标签：锚点为父亲时按父系称谓（伯伯、姑姑…），锚点为母亲时按母系称谓
     * （舅舅、姨妈…）；未指定时用角色自带标签
     */
    fun roleLabel(role: RelationRole, anchorAsParent: Gender?): String = when (anchorAsParent) {
        // Paternal terms, seen from the anchor's child: a male anchor's ELDER_BROTHER becomes the
        // paternal elder uncle. Both inner whens have no else, so a new RelationRole needs a
        // branch here and in baseAppellation.
        Gender.MALE -> when (role) {
            RelationRole.FATHER -> "爷爷"
            RelationRole.MOTHER -> "奶奶"
            RelationRole.SON -> "兄弟（长幼未知）"
            RelationRole.DAUGHTER -> "姐妹（长幼未知）"
            RelationRole.HUSBAND -> "继父"
            RelationRole.WIFE -> "继母"
            RelationRole.ELDER_BROTHER -> "伯伯"
            RelationRole.YOUNGER_BROTHER -> "叔叔"
            RelationRole.BROTHER -> "伯叔（长幼未知）"
            RelationRole.ELDER_SISTER -> "姑姑（姐姐）"
            RelationRole.YOUNGER_SISTER -> "姑姑（妹妹）"
            RelationRole.SISTER -> "姑姑（长幼未知）"
        }
        // Maternal terms for a female anchor. Here brothers are told apart only by the note in
        // parentheses, not by the main term.
        Gender.FEMALE -> when (role) {
            RelationRole.FATHER -> "姥爷"
            RelationRole.MOTHER -> "姥姥"
            RelationRole.SON -> "兄弟（长幼未知）"
            RelationRole.DAUGHTER -> "姐妹（长幼未知）"
            RelationRole.HUSBAND -> "继父"
            RelationRole.WIFE -> "继母"
            RelationRole.ELDER_BROTHER -> "舅舅（哥哥）"
            RelationRole.YOUNGER_BROTHER -> "舅舅（弟弟）"
            RelationRole.BROTHER -> "舅舅（长幼未知）"
            RelationRole.ELDER_SISTER -> "姨妈（姐姐）"
            RelationRole.YOUNGER_SISTER -> "姨妈（妹妹）"
            RelationRole.SISTER -> "姨妈（长幼未知）"
        }
        else -> role.label
    }

    /** 基础称谓（不带括注） */
    fun baseAppellation(role: RelationRole, anchorAsParent: Gender?): String = when (anchorAsParent) {
        // Same mapping as roleLabel, but without the parenthesised notes, so all three sister
        // roles collapse into one term.
        Gender.MALE -> when (role) {
            RelationRole.FATHER -> "爷爷"
            RelationRole.MOTHER -> "奶奶"
            RelationRole.SON -> "兄弟"
            RelationRole.DAUGHTER -> "姐妹"
            RelationRole.HUSBAND -> "继父"
            RelationRole.WIFE -> "继母"
            RelationRole.ELDER_BROTHER -> "伯伯"
            RelationRole.YOUNGER_BROTHER -> "叔叔"
            RelationRole.BROTHER -> "伯叔"
            RelationRole.ELDER_SISTER,
            RelationRole.YOUNGER_SISTER,
            RelationRole.SISTER,
            -> "姑姑"
        }
        // All three brother roles collapse into one maternal term, and so do all three sister
        // roles. The else fallback keeps a label with no full-width parenthesis whole.
        Gender.FEMALE -> when (role) {
            RelationRole.FATHER -> "姥爷"
            RelationRole.MOTHER -> "姥姥"
            RelationRole.SON -> "兄弟"
            RelationRole.DAUGHTER -> "姐妹"
            RelationRole.HUSBAND -> "继父"
            RelationRole.WIFE -> "继母"
            RelationRole.ELDER_BROTHER,
            RelationRole.YOUNGER_BROTHER,
            RelationRole.BROTHER,
            -> "舅舅"
            RelationRole.ELDER_SISTER,
            RelationRole.YOUNGER_SISTER,
            RelationRole.SISTER,
            -> "姨妈"
        }
        else -> role.label.substringBefore("（")
    }

    /** anchorId 的父辈编号（PARENT 边），按关系出现顺序 */
    fun parentIdsOf(rels: List<Relationship>, anchorId: String): List<String> =
        rels.filter { it.type == RelationshipType.PARENT && it.targetPersonId == anchorId }
            .map { it.sourcePersonId }

    /** anchorId 指定性别的父辈人员 */
    fun parentCandidates(graph: FamilyGraph, anchorId: String, gender: Gender): List<Person> {
        // Result order follows graph.persons, not edge order. Parents with a different or missing
        // gender are dropped.
        val ids = parentIdsOf(graph.relationships, anchorId).toSet()
        return graph.persons.filter { it.id in ids && it.gender == gender }
    }

    /**
     * 堂亲「联通中间人」候选：anchorId 父辈的同辈亲戚（不含锚点自身与父辈本人）。
     * via 为路径说明，形如「父辈姓名的哥哥」，多条路径以「；」连接
     */
    fun middleCandidates(graph: FamilyGraph, anchorId: String): List<MiddleCandidate> {
        // associateBy keeps the last person if ids repeat.
        val map = graph.persons.associateBy { it.id }
        val parentIds = parentIdsOf(graph.relationships, anchorId)
        // Keyed by sibling id in insertion order, so a person reachable through both parents
        // appears once, at the first place it was found.
        val out = LinkedHashMap<String, MiddleCandidate>()
        for (pid in parentIds) {
            // PARENT edges whose source is not in the graph are skipped.
            val parent = map[pid] ?: continue
            for (sibId in siblingIdsOf(graph, pid)) {
                // The anchor is excluded because shared-parent expansion from a parent can reach
                // the anchor's own generation through SIBLING edges. The parents are excluded as
                // well.
                if (sibId == anchorId || sibId in parentIds) continue // 排除锚点自身与父辈本人
                val sib = map[sibId] ?: continue
                val via = "${parent.name}的${siblingLabel(graph, sibId, pid)}"
                // Example: a person found as father A's "elder brother" and again as mother B's
                // "younger brother" keeps the first Person, with viaLabel "A的哥哥；B的弟弟".
                out.merge(sibId, MiddleCandidate(sib, via)) { old, new -> old.copy(viaLabel = "${old.viaLabel}；${new.viaLabel}") }
            }
        }
        return out.values.toList()
    }

    /**
     * Returns the union of explicit SIBLING edges in either direction and everyone who shares at
     * least one parent, so half-siblings count.
     */
    private fun siblingIdsOf(graph: FamilyGraph, personId: String): Set<String> {
        val out = mutableSetOf<String>()
        graph.relationships.forEach { r ->
            if (r.type == RelationshipType.SIBLING) {
                if (r.sourcePersonId == personId) out.add(r.targetPersonId)
                if (r.targetPersonId == personId) out.add(r.sourcePersonId)
            }
        }
        // 与 personId 共享父辈的也算同辈
        val parents = parentIdsOf(graph.relationships, personId).toSet()
        // With no recorded parents, only explicit SIBLING edges contribute.
        if (parents.isNotEmpty()) {
            graph.relationships.forEach { r ->
                if (r.type == RelationshipType.PARENT && r.sourcePersonId in parents &&
                    r.targetPersonId != personId
                ) out.add(r.targetPersonId)
            }
        }
        return out
    }

    private fun siblingLabel(graph: FamilyGraph, sibId: String, refId: String): String {
        // An id with no Person gets the generic "relative" label.
        val sib = graph.persons.firstOrNull { it.id == sibId } ?: return "亲戚"
        val male = sib.gender == Gender.MALE
        val order = run {
            // Birthdays are compared first. Only when that gives null does the code fall back to
            // the first SIBLING edge between the two people.
            val byBirth = PartialDate.compareSeniority(graph.birthdays[sibId], graph.birthdays[refId])
            if (byBirth != null) byBirth else {
                // The edge's order is used as is when sibId is the source. When refId is the
                // source it is inverted, so edge (ref→sib, OLDER) yields OLDER.inverse().
                graph.relationships.firstOrNull {
                    it.type == RelationshipType.SIBLING &&
                        ((it.sourcePersonId == sibId && it.targetPersonId == refId) ||
                            (it.sourcePersonId == refId && it.targetPersonId == sibId))
                }?.let { rel -> rel.relativeAgeOrder?.let { if (rel.sourcePersonId == sibId) it else it.inverse() } }
            }
        }
        // With no usable order, the result is the gender's unordered sibling term. Any gender
        // other than MALE counts as female.
        return when (order) {
            null -> if (male) "兄弟" else "姐妹"
            RelativeAgeOrder.OLDER -> if (male) "哥哥" else "姐姐"
            RelativeAgeOrder.YOUNGER -> if (male) "弟弟" else "妹妹"
            RelativeAgeOrder.SAME -> if (male) "兄弟（长幼相同）" else "姐妹（长幼相同）"
        }
    }

    /**
     * 构造全部边（纯函数）。世系三态：
     * - REAL：角色边 + 每个父辈一条 PARENT 边
     * - COUSIN：中间人一条 PARENT 边 + 角色边（type 改为 COUSIN）
     * - TITLE_ONLY：无任何边
     */
    fun buildSpecs(
        personId: String,
        anchorId: String,
        role: RelationRole,
        lineage: SiblingLineage,
        parentIds: List<String> = emptyList(),
        middleId: String? = null,
    ): List<RelationshipSpec> = when (lineage) {
        // Example: parentIds [f, m, f] gives the role spec plus two PARENT specs, f→person and
        // m→person.
        SiblingLineage.REAL -> listOf(role.toRelationshipSpec(personId, anchorId)) +
            parentIds.distinct().map { RelationshipSpec(it, personId, RelationshipType.PARENT, null) }
        // A null middleId contributes no PARENT spec, which leaves only the cousin edge.
        SiblingLineage.COUSIN -> listOfNotNull(middleId).map {
            RelationshipSpec(it, personId, RelationshipType.PARENT, null)
        } + cousinSpec(personId, anchorId, role)
        // Only a title is recorded, so nothing is added to the graph.
        SiblingLineage.TITLE_ONLY -> emptyList()
    }

    /** 堂亲边：角色边的 type 改为 COUSIN */
    fun cousinSpec(personId: String, anchorId: String, role: RelationRole): RelationshipSpec =
        role.toRelationshipSpec(personId, anchorId).copy(type = RelationshipType.COUSIN)
}
