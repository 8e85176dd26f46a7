package io.github.ixveren.jiarenxia.core.model

/**
 * 家庭成员。
 */
data class Person(
    val id: String,
    val name: String,
    val gender: Gender,
    val avatarPath: String? = null,
    val note: String? = null,
    val livingStatus: LivingStatus = LivingStatus.ALIVE,
    /** 是否是机主自己。 */
    val isSelf: Boolean = false,
    /**
     * 同级成员手动排序的位序；null 表示尚未参与手动排序。
     */
    val siblingRank: Int? = null,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
)
