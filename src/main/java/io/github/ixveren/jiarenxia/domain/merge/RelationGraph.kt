/*
 * Validates a proposed relationship against those recorded on this device, stopping at the first
 * failure in this order: identical endpoints, an exact duplicate, any existing link between the
 * same pair, parent count, parent gender and ancestor cycles, spouse uniqueness, then
 * GenerationRules. check never records anything, so a relationship affects later checks only after
 * add.
 */
package io.github.ixveren.jiarenxia.domain.merge

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.GenerationRules
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity

// ============================================================================
// RelationGraph
//   本机关系图上的语义检查：重复关系、同一对人、父母数量与性别、
//   辈分环、配偶唯一性，最后是通用辈分规则（GenerationRules）。
// ============================================================================

class RelationGraph(
    private val persons: Map<String, PersonEntity>,
    relationships: List<RelationshipEntity>,
) {
    /**
     * A private copy, so add never changes the caller's list.
     */
    private val rels: MutableList<RelationshipEntity> = relationships.toMutableList()

    /** 在已记录的关系集合上检查 r；返回 null = 安全，非 null = 冲突。 */
    fun check(r: RelationshipEntity): Violation? {
        // 1) 两端相同
        if (r.sourcePersonId == r.targetPersonId) return Violation("两端是同一个人")

        // 2) 本机已存在相同关系（亲子按方向比较，其余按无序两端比较）
        if (rels.any {
                // PARENT and CHILD match only in the same direction; the other types match either
                // way round.
                when (r.type) {
                    RelationshipType.PARENT, RelationshipType.CHILD ->
                        it.type == r.type && it.sourcePersonId == r.sourcePersonId &&
                            it.targetPersonId == r.targetPersonId
                    RelationshipType.SPOUSE, RelationshipType.SIBLING, RelationshipType.COUSIN ->
                        it.type == r.type && it.sharePairWith(r)
                }
            }) return Violation("已存在相同关系", true)

        // 3) 本机已存在同一对人（任意类型，规范无向键）
        val existing = rels.firstOrNull { it.sharePairWith(r) }
        // Reached when the pair is already linked by another type or direction, so a second
        // relationship between the same two people is refused.
        if (existing != null) return Violation("本机已记为：${describe(existing)}")

        // 4) 按类型检查父母数量与性别、辈分环、配偶唯一性
        when (r.type) {
            // 子=target 已有 2 亲 或已有同性亲
            RelationshipType.PARENT -> {
                val child = persons[r.targetPersonId]
                val parent = persons[r.sourcePersonId]
                // For PARENT the target is the child, so these are the child's recorded parents.
                val existingParents = parentIds(r.targetPersonId)
                if (existingParents.size >= 2) {
                    return Violation("${child?.name ?: ""}已经记了两位父母")
                }
                // Skipped when the parent is not in persons; otherwise a child with a recorded
                // male parent, for example, refuses another male parent.
                if (parent != null && existingParents.any {
                        persons[it]?.gender == parent.gender
                    }) {
                    return Violation("${child?.name ?: ""}已经记了${if (parent.gender == Gender.MALE) "父亲" else "母亲"}")
                }
                // 环：source 的任一祖先链指回 target？
                if (ancestors(r.sourcePersonId).contains(r.targetPersonId)) {
                    // The target is already an ancestor of the source, so a loop would form: A
                    // parent of B, then B parent of A.
                    return Violation("会形成辈分循环")
                }
            }
            // CHILD gets no count, gender or cycle checks.
            RelationshipType.CHILD -> Unit
            RelationshipType.SPOUSE -> {
                // The source is tested first, so its message wins when both people already have
                // spouses.
                if (spouseId(r.sourcePersonId) != null)
                    return Violation("${persons[r.sourcePersonId]?.name ?: ""}已经有配偶了")
                if (spouseId(r.targetPersonId) != null)
                    return Violation("${persons[r.targetPersonId]?.name ?: ""}已经有配偶了")
            }
            else -> Unit
        }

        // 5) 通用辈分合法性检查（GenerationRules）
        if (GenerationRules.conflicts(rels.map { it.toSpec() }, r.toSpec()))
            // Runs over all recorded relationships plus the new one, including relativeAgeOrder.
            return Violation("与已记录的亲子、夫妻或兄弟姐妹关系辈分冲突")

        return null
    }

    private fun RelationshipEntity.toSpec() =
        RelationshipSpec(sourcePersonId, targetPersonId, type, relativeAgeOrder)

    /**
     * Appends without validation.
     */
    fun add(r: RelationshipEntity) {
        rels += r
    }

    fun spouseOf(personId: String): String? = spouseId(personId)

    /**
     * Returns the other end of the first SPOUSE link touching personId, in either role.
     */
    private fun spouseId(personId: String): String? =
        rels.firstOrNull {
            it.type == RelationshipType.SPOUSE &&
                (it.sourcePersonId == personId || it.targetPersonId == personId)
        }?.let { if (it.sourcePersonId == personId) it.targetPersonId else it.sourcePersonId }

    private fun parentIds(personId: String): List<String> =
        rels.filter { it.type == RelationshipType.PARENT && it.targetPersonId == personId }
            .map { it.sourcePersonId }

    /**
     * Breadth-first walk up PARENT links; seen stops loops, and personId appears in the result
     * only if it lies on one.
     */
    private fun ancestors(personId: String): Set<String> {
        val seen = HashSet<String>()
        val queue = ArrayDeque<String>().apply { add(personId) }
        while (queue.isNotEmpty()) {
            val cur = queue.removeFirst()
            parentIds(cur).forEach { pid -> if (seen.add(pid)) queue.add(pid) }
        }
        return seen
    }

    private fun RelationshipEntity.sharePairWith(o: RelationshipEntity): Boolean {
        // String order makes (p2, p1) and (p1, p2) both key as (p1, p2).
        val key = { r: RelationshipEntity ->
            if (r.sourcePersonId < r.targetPersonId) r.sourcePersonId to r.targetPersonId
            else r.targetPersonId to r.sourcePersonId
        }
        return key(this) == key(o)
    }

    /**
     * Unknown people show as raw ids; a PARENT source not known as MALE is called the mother.
     */
    fun describe(r: RelationshipEntity): String {
        val s = persons[r.sourcePersonId]?.name ?: r.sourcePersonId
        val t = persons[r.targetPersonId]?.name ?: r.targetPersonId
        return when (r.type) {
            RelationshipType.PARENT -> "$s 是 $t 的${
                if (persons[r.sourcePersonId]?.gender == Gender.MALE) "父亲" else "母亲"
            }"
            RelationshipType.CHILD -> "$s 是 $t 的子女"
            RelationshipType.SPOUSE -> "$s 和 $t 是夫妻"
            RelationshipType.SIBLING -> "$s 和 $t 是兄弟姐妹"
            RelationshipType.COUSIN -> "$s 和 $t 是堂表亲"
        }
    }
}
