package io.github.ixveren.jiarenxia.data

/**
 * 联系计划：某人的联系间隔天数及计划创建时间。
 */
data class ContactPlan(
    val personId: String,
    val intervalDays: Int,
    val createdAt: Long
)
