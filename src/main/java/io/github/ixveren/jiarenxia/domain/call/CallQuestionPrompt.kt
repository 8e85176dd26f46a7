package io.github.ixveren.jiarenxia.domain.call

/** 只记一次的通话问题:id 用于勾选后删除,text 用于显示。 */
data class CallQuestionPrompt(val id: String, val text: String)
