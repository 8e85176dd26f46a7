package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import java.time.LocalDate

/** 任务草稿：表单收集的原始输入。 */
data class TaskDraft(
    val id: String? = null,
    val personId: String? = null,
    val kind: TaskKind,
    val title: String,
    val anchorDate: LocalDate,
    val repeat: TaskRepeat,
    val amountFen: Long? = null,
    val note: String? = null,
    val enabled: Boolean = true,
    val offsets: Set<Int> = setOf(0),
    val remindMinutes: Int? = null,
    val pregnancyId: String? = null
)
