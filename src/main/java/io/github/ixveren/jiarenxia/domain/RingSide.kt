/*
 * Picks which avatar ring a member gets: SELF for the user, otherwise by core group, and, when the
 * core group is null, by the first relationship hop's type. Maternal versus paternal depends on
 * the gender of the first hop's person as found in byId.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.CoreGroup
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType

/** 该成员该用哪一套头像环。 */
fun ringSideOf(o: PersonOverview, byId: Map<String, PersonOverview>): AvatarSide =
    if (o.person.isSelf || o.result.kind == KinshipKind.SELF) AvatarSide.SELF
    else when (o.result.coreGroup) {
        CoreGroup.PARENTS, CoreGroup.GRANDPARENTS -> {
            // 父系/母系取自关系链首跳（第一个中介父辈）的性别，而非 coreGroup 锚点本人；
            // 关系链为空或找不到该成员时按父系处理。
            val first = o.result.relationshipPath.firstOrNull()
            val through = first?.let { byId[it.personId]?.person }
            if (through?.gender == Gender.FEMALE) AvatarSide.MATERNAL else AvatarSide.PATERNAL
        }
        CoreGroup.SPOUSE, CoreGroup.SPOUSE_PARENTS -> AvatarSide.SPOUSE
        CoreGroup.CHILDREN -> AvatarSide.CHILDREN
        // With no core group, only the first hop counts. For example, a path starting with a
        // PARENT hop to a female person gives MATERNAL, while a SIBLING or COUSIN hop or an empty
        // path gives NONE.
        null -> when (o.result.relationshipPath.firstOrNull()?.type) {
            RelationshipType.PARENT -> if (byId[o.result.relationshipPath.first().personId]?.person?.gender == Gender.FEMALE) AvatarSide.MATERNAL else AvatarSide.PATERNAL
            RelationshipType.SPOUSE -> AvatarSide.SPOUSE
            RelationshipType.CHILD -> AvatarSide.CHILDREN
            RelationshipType.SIBLING, RelationshipType.COUSIN -> AvatarSide.NONE
            null -> AvatarSide.NONE
        }
    }
