/*
 * Builds the list of kinship labels shown after a spouse merge. It joins the local snapshot with
 * the merge plan into one graph and resolves every person's kinship from myId. It then keeps only
 * the spouse and the newly added persons who are related and are not self. These are ordered
 * spouse first, core group next and the rest last.
 */
package io.github.ixveren.jiarenxia.domain.merge

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.db.toModel
import io.github.ixveren.jiarenxia.domain.FamilyOrdering
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.domain.ShareImport
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar

/**
 * 把夫妻合并快照（本地 + 合并计划）经 KinshipEngine 解析出配偶与新增成员的称谓（称号或结构描述）+ 姓名，
 * 排除本人与无关系者。无 IO。
 */
object TapReveal {

    /** 合并后的称谓展示条目。 */
    data class Label(val personId: String, val title: String, val name: String)

    /**
     * 候选集为本人的配偶与合并计划中的新成员；在合并后的图上以 [myId] 为根解析称谓，
     * 按配偶 → 核心组（coreGroup != null，[FamilyOrdering.core]）→ 其余（[FamilyOrdering.others]）排序。
     */
    fun labels(
        local: SpouseMerge.Snapshot,
        plan: SpouseMerge.MergePlan,
        myId: String,
        engine: KinshipEngine,
        lunar: LunarCalendar,
    ): List<Label> {
        /**
         * This is plain list concatenation, so if a new person shares an id with a local one, the
         * lookup below finds the local entry first.
         */
        val persons = local.persons + plan.newPersons
        val rels = local.relationships + plan.newRelationships
        val dates = local.dates + plan.newDates
        val mergedGraph = ShareImport.graphOf(persons, rels, dates, lunar)
        val results = engine.resolveAll(mergedGraph, myId)
        // 本人的第一条配偶关系的另一端。
        val spouseId = rels.firstOrNull {
            // Only the first spouse relationship that touches myId counts, in either direction.
            // With none, spouseId is null and only new persons are candidates.
            it.type == RelationshipType.SPOUSE && (it.sourcePersonId == myId || it.targetPersonId == myId)
        }?.let { if (it.sourcePersonId == myId) it.targetPersonId else it.sourcePersonId }
        /**
         * A set is used, so a spouse who is also a new person appears once.
         */
        val candidateIds: Set<String> = buildSet {
            spouseId?.let { add(it) }
            plan.newPersons.forEach { add(it.id) }
        }
        val entries = candidateIds.mapNotNull { id ->
            val person = persons.firstOrNull { it.id == id } ?: return@mapNotNull null
            val r = results[id] ?: return@mapNotNull null
            if (r.kind == KinshipKind.UNRELATED || r.kind == KinshipKind.SELF) return@mapNotNull null
            PersonOverview(person.toModel(), r)
        }
        // 配偶在前，其后核心组（coreGroup != null），再其余。
        val spouse = entries.filter { it.person.id == spouseId }
        val others = entries.filter { it.person.id != spouseId }
        /**
         * The second argument maps every entry by person id, the spouse included.
         */
        val coreGroup = FamilyOrdering.core(
            others.filter { it.result.coreGroup != null },
            entries.associateBy { it.person.id },
        )
        val plainGroup = FamilyOrdering.others(others.filter { it.result.coreGroup == null })
        return (spouse + coreGroup + plainGroup).map {
            // The standard title is used when present; otherwise the structural description is
            // used.
            Label(it.person.id, it.result.standardTitle ?: it.result.structuralDescription, it.person.name)
        }
    }
}
