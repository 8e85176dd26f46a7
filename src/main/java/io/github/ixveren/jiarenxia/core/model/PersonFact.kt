package io.github.ixveren.jiarenxia.core.model

import java.time.LocalDate

/** 关于一个人的一条事实。 */
data class PersonFact(
    val id: String,
    val personId: String,
    val category: FactCategory,
    /** 短标签 (如 "鞋码"/"上衣"), 可空; 最长 [FACT_LABEL_MAX] 字符。 */
    val label: String?,
    val content: String,
    /** 记录日期。 */
    val recordedOn: LocalDate,
    /** 审计字段: 创建时间戳 (毫秒)。 */
    val createdAt: Long,
    /** 审计字段: 最近一次更新时间戳 (毫秒)。 */
    val updatedAt: Long,
)
