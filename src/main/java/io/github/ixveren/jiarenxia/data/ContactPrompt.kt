package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.domain.call.CallQuestionPrompt

/**
 * 联系提示。
 */
data class ContactPrompt(
    val personId: String,
    val label: String,
    val atMillis: Long,
    /** 一次性问题，默认为空。 */
    val oneTimeQuestions: List<CallQuestionPrompt> = emptyList()
)
