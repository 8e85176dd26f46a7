/*
 * Sealed input for a newborn record: a new person to create, or an existing person by id.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Gender
import java.time.LocalDate

/**
 * 新生儿档案输入：新建（姓名 + 性别 + 出生日期，出生时段可选）或归档到既有家属。
 */
sealed interface BirthBaby {

    /**
     * Here birthDate is required, unlike Existing; birthMinute defaults to null when omitted.
     */
    data class New(
        val name: String,
        val gender: Gender,
        val birthDate: LocalDate,
        val birthMinute: Int? = null,
    ) : BirthBaby

    /**
     * 已有家属：把新出生儿归档到既有 Person，出生日期/时段可选。
     */
    data class Existing(
        val personId: String,
        val birthDate: LocalDate? = null,
        val birthMinute: Int? = null,
    ) : BirthBaby
}
