/*
 * Holds one child's editable birth-entry draft, either a new member or a link to an existing one.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import io.github.ixveren.jiarenxia.core.model.Gender
import java.time.LocalDate

/**
 * 每个孩子的录入草稿。
 * [isNew]=true 表示新建成员（填 [name]+[gender]），false 表示关联已有成员（[existingId]）。
 */
data class BirthBabyDraft(
    val key: Int,
    val isNew: Boolean = true,
    val name: String = "",
    val gender: Gender? = null,
    val birthDate: LocalDate,
    val birthMinute: Int? = null,
    val existingId: String? = null,
    val existingLabel: String? = null,
    val existingHasSolar: Boolean = false,
) {
    /**
     * A name is trimmed before checking, so a new draft named "  " with a gender is still
     * incomplete. A linked draft needs only existingId.
     */
    val complete: Boolean
        get() = if (isNew) name.trim().isNotEmpty() && gender != null else existingId != null
}
