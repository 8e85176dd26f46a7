/*
 * Pairs a Person with its computed KinshipResult and derives display values: a custom title
 * overrides the computed title, and a member counts as title-only when it has a custom title but
 * an UNRELATED kinship.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.kinship.KinshipResult
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.Person

/**
 * 一个成员的完整展示视图模型：基础信息 + 计算出的亲缘关系。
 */
data class PersonOverview(
    val person: Person,
    val result: KinshipResult,
    val birthdays: List<BirthdayValue> = emptyList(),
    /** 公历生日。无则 null */
    val solarBirthday: PartialDate? = null,
    val customTitle: String? = null,
) {
    /**
     * Null when birthdays is empty; otherwise the first entry of the list.
     */
    val birthday: BirthdayValue?
        get() = birthdays.firstOrNull()

    /** 对外展示的称谓：自定义称谓优先，否则为计算出的关系称呼 */
    val displayTitle: String
        get() = customTitle ?: result.displayTitle

    /** 是否"仅自定义称谓"成员（无关系，但有自定义称谓） */
    val titleOnly: Boolean
        get() = customTitle != null && result.kind == KinshipKind.UNRELATED
}
