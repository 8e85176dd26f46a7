/*
 * Classifies a relative as an elder by comparing the number of PARENT and CHILD steps on the
 * kinship path. It picks one of two default birthday greetings from that result. elderIds applies
 * the same test to every member in the overview's byId map.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.KinshipResult
import io.github.ixveren.jiarenxia.core.model.RelationshipType

/**
 * 生日祝福的长辈/晚辈判定与默认文案。
 *
 * 「长辈」= 关系路径里「上行（父母）」边数 > 「下行（子女）」边数；
 * 其余边不计入，不满足条件的一律按「晚辈」祝福。
 */
object BirthdayBlessing {

    /** 该成员相对本人是否属于长辈。 */
    fun isElder(result: KinshipResult): Boolean {
        // Example: a grandparent path PARENT, PARENT is 2 > 0, so elder. A sibling path PARENT,
        // CHILD is 1 = 1, so not elder. A spouse edge counts toward neither side.
        var up = 0
        var down = 0
        for (step in result.relationshipPath) {
            when (step.type) {
                RelationshipType.PARENT -> up++
                RelationshipType.CHILD -> down++
                else -> Unit
            }
        }
        return up > down
    }

    /** 当前 overview 下判定为「长辈」的成员 id 集。 */
    fun elderIds(overview: FamilyOverview?): Set<String> {
        // A null overview or null byId yields an empty set.
        val byId = overview?.byId ?: return emptySet()
        return byId.filterValues { isElder(it.result) }.keys
    }

    /** 默认祝福文案：长辈一句「健康/安康」，晚辈一句「开心/顺意」。 */
    fun defaultText(label: String, elder: Boolean): String = if (elder) {
        "$label，生日快乐！祝您身体健康，福寿安康！"
    } else {
        "$label，生日快乐！祝你天天开心，万事顺意！"
    }
}
