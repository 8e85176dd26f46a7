package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.PhoneLabel
import io.github.ixveren.jiarenxia.core.model.PhoneStatus

/**
 * 新增/编辑手机号的入参。
 */
data class PhoneDraft(
    val id: String? = null,
    val number: String,
    val label: PhoneLabel = PhoneLabel.MOBILE,
    val status: PhoneStatus = PhoneStatus.ACTIVE,
    val isPrimary: Boolean = false,
    val note: String? = null,
)
