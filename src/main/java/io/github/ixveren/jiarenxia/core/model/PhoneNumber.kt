package io.github.ixveren.jiarenxia.core.model

/**
 * 一个人的电话号码记录。
 */
data class PhoneNumber(
    val id: String,
    val personId: String,
    /** 原始号码字符串。 */
    val number: String,
    val label: PhoneLabel = PhoneLabel.MOBILE,
    val status: PhoneStatus = PhoneStatus.ACTIVE,
    /** 主号码标记。 */
    val isPrimary: Boolean = false,
    /** 备注; 可空。 */
    val note: String? = null,
    /** 审计时间戳 (毫秒), 默认 0。 */
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
)
