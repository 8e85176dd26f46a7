/*
 * Turns a family overview and a selected branch into the set of person ids to show, and tags each
 * person with a branch, without changing any input. branchOf reads the first step of a person's
 * relationship path, or the second step for relatives reached through a spouse. visibleIds filters
 * byId by that tag, always keeps self, and in the spouse view keeps shared children. It then adds
 * complements, which are direct parents or spouses found in the raw relationship list. filter
 * applies the visible set to a generation map, and available lists the branches that at least one
 * person falls into.
 */
package io.github.ixveren.jiarenxia.ui.graph

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonOverview

/** GraphBranch 选择 -> 可见人物集合 + 分支角标（纯函数） */
object GraphBranches {

    /** 人物所属分支：由关系路径首步（配偶再看第二步）决定，不受选中分支影响 */
    fun branchOf(
        ov: PersonOverview,
        byId: Map<String, PersonOverview>,
    ): GraphBranch? {
        // An empty path gives null, so that person gets no branch tag and is shown only as self, a
        // shared child or a complement.
        val path = ov.result.relationshipPath
        val first = path.firstOrNull() ?: return null
        return when (first.type) {
            RelationshipType.PARENT -> {
                // If the parent is missing from byId or has a gender other than MALE, the person
                // lands in MOTHER.
                val parentGender = byId[first.personId]?.person?.gender
                if (parentGender == Gender.MALE) GraphBranch.FATHER else GraphBranch.MOTHER
            }
            RelationshipType.SPOUSE -> {
                // 配偶的父母按性别归入配偶父系/母系；配偶自身归入“配偶家庭”
                val second = path.getOrNull(1)
                // Any second step other than PARENT, such as a spouse's child or sibling, or no
                // second step at all, leaves the person in SPOUSE.
                if (second?.type == RelationshipType.PARENT) {
                    val parentGender = byId[second.personId]?.person?.gender
                    // The same MALE-or-else rule applies here, so a spouse's parent with unknown
                    // gender goes to SPOUSE_MOTHER.
                    if (parentGender == Gender.MALE) GraphBranch.SPOUSE_FATHER else GraphBranch.SPOUSE_MOTHER
                } else {
                    GraphBranch.SPOUSE
                }
            }
            // The when has no else, so a new RelationshipType value needs its own arm here.
            RelationshipType.SIBLING, RelationshipType.COUSIN -> GraphBranch.SIBLINGS
            RelationshipType.CHILD -> GraphBranch.DESCENDANTS
        }
    }

    /**
     * Groups the spouse view and the spouse's father and mother sides so that visibleIds can treat
     * them together.
     */
    private val GraphBranch.isSpouseSide: Boolean
            get() = this == GraphBranch.SPOUSE ||
            this == GraphBranch.SPOUSE_FATHER ||
            this == GraphBranch.SPOUSE_MOTHER

    /** 配偶本人：关系路径恰为单步 [SPOUSE] */
    private fun isSpouse(ov: PersonOverview): Boolean =
        ov.result.relationshipPath.let { it.size == 1 && it[0].type == RelationshipType.SPOUSE }

    /**
     * 可见人物集合：自己、（配偶视图下）配偶的共同子女、所属分支符合所选分支的人，
     * 再并上补全集合（见 complements）。
     */
    fun visibleIds(overview: FamilyOverview, branch: GraphBranch): Set<String> {
        val selfId = overview.self.person.id
        // 共同子女集合仅配偶视图需要
        val sharedKids = if (branch == GraphBranch.SPOUSE) sharedChildrenIds(overview) else emptySet()
        return overview.byId.values
            .filter { ov ->
                val id = ov.person.id
                id == selfId || id in sharedKids || run {
                    val b = branchOf(ov, overview.byId)
                    when {
                        b == null -> false
                        // In ALL, a path such as [SPOUSE, PARENT] tags the person SPOUSE_FATHER,
                        // which hides them, while the single-step spouse stays visible.
                        branch == GraphBranch.ALL -> !b.isSpouseSide || isSpouse(ov) // 配偶自己恒可见
                        // The spouse view shows all three spouse-side tags.
                        branch == GraphBranch.SPOUSE -> b.isSpouseSide
                        // 配偶父系/母系：本分支的人，外加配偶本人
                        branch == GraphBranch.SPOUSE_FATHER || branch == GraphBranch.SPOUSE_MOTHER ->
                            b == branch || isSpouse(ov)
                        else -> b == branch
                    }
                }
            }
            .map { it.person.id }
            .toSet() + complements(overview, branch)
    }

    /**
     * 补全集合：按所选分支，从关系图中补回与自己（或配偶）直接相连的父母/配偶，
     * 只保留 byId 中存在的人。
     */
    private fun complements(overview: FamilyOverview, branch: GraphBranch): Set<String> {
        val rels = overview.graph.relationships
        val selfId = overview.self.person.id
        // A SPOUSE edge counts in either direction, and distinct drops duplicate edges.
        val spouseIds =
            rels.filter { it.type == RelationshipType.SPOUSE }
                .mapNotNull { rel ->
                    when (selfId) {
                        rel.sourcePersonId -> rel.targetPersonId
                        rel.targetPersonId -> rel.sourcePersonId
                        else -> null
                    }
                }
                .distinct()
        val ids = when (branch) {
            // In the father view the opposite-gender parents, here the female ones, are added
            // back, so both of self's parents appear; MOTHER mirrors this with male parents.
            GraphBranch.FATHER -> complementsParentsOf(rels, overview, selfId, Gender.FEMALE)
            GraphBranch.MOTHER -> complementsParentsOf(rels, overview, selfId, Gender.MALE)
            // A null gender adds every parent of self, whatever their gender.
            GraphBranch.SIBLINGS -> complementsParentsOf(rels, overview, selfId, null)
            GraphBranch.DESCENDANTS -> spouseIds // 后代分支补上配偶
            GraphBranch.SPOUSE_FATHER ->
                spouseIds.flatMap { complementsParentsOf(rels, overview, it, Gender.FEMALE) }
            GraphBranch.SPOUSE_MOTHER ->
                spouseIds.flatMap { complementsParentsOf(rels, overview, it, Gender.MALE) }
            else -> emptyList()
        }
        // Ids that are absent from byId are dropped, and the set removes duplicates coming from
        // several spouses or from mirrored edges.
        return ids.filterTo(mutableSetOf()) { it in overview.byId }
    }

    /**
     * One link can be stored either way: a PARENT edge whose target is id, or a CHILD edge whose
     * source is id. Both yield the parent, so one pair may be listed twice.
     */
    private fun complementsParentIds(rels: List<Relationship>, id: String): List<String> =
        buildList {
            rels.forEach { rel ->
                when {
                    rel.type == RelationshipType.PARENT && rel.targetPersonId == id ->
                        add(rel.sourcePersonId)
                    rel.type == RelationshipType.CHILD && rel.sourcePersonId == id ->
                        add(rel.targetPersonId)
                }
            }
        }

    private fun complementsParentsOf(
        rels: List<Relationship>,
        overview: FamilyOverview,
        id: String,
        gender: Gender?,
    ): List<String> =
        complementsParentIds(rels, id).filter { pid ->
            pid != id && (
                gender == null ||
                    overview.byId[pid]?.person?.gender == gender
            )
        }

    /**
     * 配偶的共同子女：配偶为 PARENT 关系的来源、目标不是自己、在 byId 中且属于后代分支。
     */
    private fun sharedChildrenIds(overview: FamilyOverview): Set<String> {
        val byId = overview.byId
        // Spouses here are only people whose path is exactly one SPOUSE step, unlike complements,
        // which reads SPOUSE edges directly.
        val spouseIds = byId.values.filter { isSpouse(it) }.mapTo(mutableSetOf()) { it.person.id }
        if (spouseIds.isEmpty()) return emptySet()
        val selfId = overview.self.person.id
        return overview.graph.relationships
            .mapNotNull { rel ->
                if (rel.type == RelationshipType.PARENT &&
                    rel.sourcePersonId in spouseIds &&
                    rel.targetPersonId != selfId &&
                    rel.targetPersonId in byId
                ) {
                    rel.targetPersonId
                } else {
                    null
                }
            }
            .filterTo(mutableSetOf()) { id ->
                byId[id]?.let { ov -> branchOf(ov, byId) } == GraphBranch.DESCENDANTS
            }
    }

    /** 按分支过滤泳道表（仅节点） */
    fun filter(
        generations: Map<String, Int>,
        overview: FamilyOverview,
        branch: GraphBranch,
    ): Map<String, Int> {
        // The visible set is rebuilt on every call, and keys of generations that are not in it are
        // dropped.
        val visible = visibleIds(overview, branch)
        return generations.filterKeys { it in visible }
    }

    /** 当前家庭存在的分支（ALL 恒在） */
    fun available(overview: FamilyOverview): List<GraphBranch> =
        GraphBranch.entries.filter { br ->
            br == GraphBranch.ALL || overview.byId.values.any { branchOf(it, overview.byId) == br }
        }
}
