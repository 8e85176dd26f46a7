package io.github.ixveren.jiarenxia.domain.merge

/**
 * 合并时的分歧:[reason] 为原因说明,[identical] 标记两边是否实质相同。
 */
data class Violation(val reason: String, val identical: Boolean = false)
