package io.github.ixveren.jiarenxia.core.model

import java.time.LocalDate

/**
 * 一段怀孕记录: 预产期 + 可选末次经期 (LMP) + 状态 + 出生产物 (baby id)。
 */
data class Pregnancy(
    val id: String,
    val personId: String,
    /** 预计分娩日 (EDD)。 */
    val dueDate: LocalDate,
    /** 末次经期 (LMP), 可空。 */
    val lmpDate: LocalDate?,
    /** 状态: 进行中 / 已分娩 / 已终止。 */
    val status: PregnancyStatus,
    /** 结束日, 可空。 */
    val endedOn: LocalDate?,
    /** 本次产出的宝宝 id, 默认为空。 */
    val babyIds: List<String> = emptyList(),
    /** 审计时间戳 (毫秒), 默认 0。 */
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
)
