/*
 * Orders PersonOverview lists for the family view and lays the core list out in rows. Core members
 * sort by group rank, then by a rule specific to the group, then by name under Chinese collation.
 * Other relatives sort related first by shorter relationship path, with unrelated people last.
 * core needs byId to find the first intermediate person on a grandparent's path. coreRows keeps
 * input order within each group, so it expects a list already sorted by core.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.CoreGroup
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.Gender
import java.text.Collator
import java.util.Locale

object FamilyOrdering {

    /**
     * Compares names with Chinese-locale collation rather than raw character codes.
     */
    private val collator: Collator = Collator.getInstance(Locale.CHINA)

    // 核心家人分组展示顺序
    private val groupRank = mapOf(
        CoreGroup.PARENTS to 0,
        CoreGroup.GRANDPARENTS to 1,
        CoreGroup.SPOUSE to 2,
        CoreGroup.CHILDREN to 3,
        CoreGroup.SPOUSE_PARENTS to 4,
    )

    /**
     * Any group not in the map ranks 99 and so sorts after the five listed groups.
     */
    fun groupRankOf(g: CoreGroup): Int = groupRank[g] ?: 99

    private fun nameCompare(a: PersonOverview, b: PersonOverview): Int =
        collator.compare(a.person.name, b.person.name)

    /**
     * Male sorts before every other gender value, including null.
     */
    private fun maleRank(o: PersonOverview): Int = if (o.person.gender == Gender.MALE) 0 else 1

    /** 核心家人（父母/配偶/子女/祖辈/伴侣父母）排序：组顺序 → 组内细规则 → 姓名。 */
    fun core(
        items: List<PersonOverview>,
        byId: Map<String, PersonOverview>,
    ): List<PersonOverview> = items.sortedWith(
        Comparator { a, b ->
            val ga = groupRank[a.result.coreGroup] ?: 99
            val gb = groupRank[b.result.coreGroup] ?: 99
            if (ga != gb) return@Comparator ga - gb
            val within =
                when (a.result.coreGroup) {
                    // Reached only when both ranks are equal, so a and b share a listed group;
                    // unlisted groups fall to else and go straight to names.
                    CoreGroup.PARENTS, CoreGroup.SPOUSE_PARENTS -> maleRank(a) - maleRank(b)
                    CoreGroup.GRANDPARENTS -> compareGrandparents(a, b, byId)
                    CoreGroup.CHILDREN -> compareChildren(a, b)
                    else -> 0
                }
            if (within != 0) return@Comparator within
            nameCompare(a, b)
        },
    )

    private fun compareGrandparents(
        a: PersonOverview,
        b: PersonOverview,
        byId: Map<String, PersonOverview>,
    ): Int {
        val sideA = paternalSideRank(a, byId)
        val sideB = paternalSideRank(b, byId)
        // Paternal-side grandparents come before maternal, then male first. For example, the
        // father's mother (0,1) precedes the mother's father (1,0).
        if (sideA != sideB) return sideA - sideB
        return maleRank(a) - maleRank(b)
    }

    /** 来自父侧返回 0（爷爷辈），来自母侧返回 1；无法判定视为母侧。 */
    private fun paternalSideRank(o: PersonOverview, byId: Map<String, PersonOverview>): Int {
        // An empty path counts as maternal.
        val step = o.result.relationshipPath.firstOrNull() ?: return 1
        val mid = step.personId ?: return 1
        // The side is taken from the gender of the first person on the path; an id missing from
        // byId or a non-male gender counts as maternal.
        val gender = byId[mid]?.person?.gender
        return if (gender == Gender.MALE) 0 else 1
    }

    private fun compareChildren(a: PersonOverview, b: PersonOverview): Int {
        val da = a.solarBirthday?.takeIf { it.isComplete }?.toLocalDateOrNull()
        val db = b.solarBirthday?.takeIf { it.isComplete }?.toLocalDateOrNull()
        // Children with a complete, parseable birthday sort before those without one.
        if ((da != null) != (db != null)) return if (da != null) -1 else 1
        // An earlier date sorts first, so elder children lead.
        if (da != null && db != null && da != db) return da.compareTo(db)
        val ra = a.person.siblingRank
        val rb = b.person.siblingRank
        // Next, a lower siblingRank comes first, and a child with a rank precedes one without;
        // createdAt breaks any remaining tie.
        if (ra != null && rb != null && ra != rb) return ra - rb
        if ((ra != null) != (rb != null)) return if (ra != null) -1 else 1
        return a.person.createdAt.compareTo(b.person.createdAt)
    }

    /** 以 coreGroup 分块组装为每行最多 2 人的网格行列表。 */
    fun coreRows(core: List<PersonOverview>): List<List<PersonOverview>> {
        val groups =
            core.groupBy { it.result.coreGroup }
                .entries
                .sortedBy { (group, _) -> group?.let { groupRankOf(it) } ?: 99 }
        // Each group is chunked on its own, so a row never mixes groups; three children give
        // [c1,c2],[c3].
        return groups.flatMap { (_, people) -> people.chunked(2) }
    }

    /** 其他亲属：有关系的在前（步长升序），unrelated 置末；同档按姓名。 */
    fun others(items: List<PersonOverview>): List<PersonOverview> = items.sortedWith(
        Comparator { a, b ->
            val ua = a.result.kind == KinshipKind.UNRELATED
            val ub = b.result.kind == KinshipKind.UNRELATED
            // Unrelated people always sort after related ones.
            if (ua != ub) return@Comparator if (ua) 1 else -1
            if (!ua) {
                // A shorter relationship path sorts first; two unrelated people skip this and
                // compare by name.
                val c = a.result.relationshipPath.size - b.result.relationshipPath.size
                if (c != 0) return@Comparator c
            }
            nameCompare(a, b)
        },
    )
}
