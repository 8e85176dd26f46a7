package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType

/**
 * 本人视角下「其余亲属」按关系分组，依据关系路径的第一跳。
 */
object FamilyGrouping {

    /** 按「兄弟姐妹 / 堂表 / 兄弟姐妹的家庭 / 父系 / 母系 / 配偶的亲属 / 子女的家庭 / 未关联」顺序排序。 */
    enum class OtherGroup(val label: String) {
        SIBLINGS("兄弟姐妹"),                   // path=[SIBLING]，1 步兄弟
        COUSINS("堂表兄弟姐妹"),                 // path 以 COUSIN 起
        SIBLING_FAMILY("兄弟姐妹的家庭"),       // path 以 SIBLING 起、长度≥2
        PATERNAL("父系亲属"),                   // path 以 PARENT 起、该父母不是女性
        MATERNAL("母系亲属"),                   // path 以 PARENT(female) 起
        SPOUSE_FAMILY("配偶的亲属"),            // path 以 SPOUSE 起
        CHILD_FAMILY("子女的家庭"),             // path 以 CHILD 起
        UNRELATED("未关联到我"),
    }

    fun groupOf(o: PersonOverview, byId: Map<String, PersonOverview>): OtherGroup {
        // This is checked before the path, so an UNRELATED result lands here even when its path is
        // non-empty.
        if (o.result.kind == KinshipKind.UNRELATED) return OtherGroup.UNRELATED
        val first = o.result.relationshipPath.firstOrNull() ?: return OtherGroup.UNRELATED
        // This must cover every RelationshipType, so a new type will not compile until it gets a
        // branch.
        return when (first.type) {
            // 1 步兄弟 → 兄弟姐妹；兄弟那一跳之后还有跳了 → 「兄弟姐妹的家庭」
            RelationshipType.SIBLING -> if (o.result.relationshipPath.size == 1) OtherGroup.SIBLINGS else OtherGroup.SIBLING_FAMILY
            // 由第一跳那位父母的性别定父/母系
            RelationshipType.PARENT -> {
                // A parent missing from byId, or whose gender is not FEMALE, falls to PATERNAL.
                val parent = byId[first.personId]?.person
                if (parent?.gender == Gender.FEMALE) OtherGroup.MATERNAL else OtherGroup.PATERNAL
            }
            RelationshipType.SPOUSE -> OtherGroup.SPOUSE_FAMILY
            RelationshipType.CHILD -> OtherGroup.CHILD_FAMILY
            RelationshipType.COUSIN -> OtherGroup.COUSINS
        }
    }

    /**
     * The output follows enum declaration order and omits empty groups. groupOf runs once per
     * person per group.
     */
    fun group(
        others: List<PersonOverview>,
        byId: Map<String, PersonOverview>,
    ): List<Pair<OtherGroup, List<PersonOverview>>> = OtherGroup.entries.mapNotNull { g ->
        others.filter { groupOf(it, byId) == g }.takeIf { it.isNotEmpty() }?.let { g to it }
    }
}
