package io.github.ixveren.jiarenxia.domain.call

import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity

/**
 * 通话中提问的纯逻辑:已存问题作为选单来源。
 * 纯 Kotlin(无 Android 依赖)。
 */
object CallQuestions {

    /** 是否存在已记录的问题可供选单展示。 */
    fun shouldPrompt(questions: List<CallQuestionEntity>): Boolean = questions.isNotEmpty()

    /** 选单列出的问题文本,保持传入顺序。 */
    fun dialogItems(questions: List<CallQuestionEntity>): List<String> =
        questions.map { it.text }

    /** 非留底问题(keep=false)→ 只记一次的题。 */
    fun onceQuestions(questions: List<CallQuestionEntity>): List<CallQuestionPrompt> =
        questions.filter { !it.keep }.map { CallQuestionPrompt(it.id, it.text) }

    /** 确认删除:本次勾选的题里,属于"只记一次"集合的才删;其余一律不动。 */
    fun deletionIds(
        onceQuestions: List<CallQuestionPrompt>,
        checkedIds: Set<String>,
    ): Set<String> = onceQuestions.map { it.id }.toHashSet().intersect(checkedIds)
}
