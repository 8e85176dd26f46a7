/*
 * Immutable family task: a kind and title anchored to a date, with repeat rule, periodIndex,
 * completion state, optional amountFen, reminder offsets, optional remindMinutes and archive flag.
 */
package io.github.ixveren.jiarenxia.core.model

import java.time.LocalDate

data class FamilyTask(
    val id: String,
    val personId: String?,
    val kind: TaskKind,
    val title: String,
    val anchorDate: LocalDate,
    val repeat: TaskRepeat,
    val periodIndex: Int = 0,
    val lastDoneDate: LocalDate? = null,
    val done: Boolean = false,
    val amountFen: Long? = null,
    val note: String? = null,
    val enabled: Boolean = true,
    /** 提醒偏移天数集，默认只含 0 */
    val offsets: Set<Int> = setOf(0),
    /** 提醒时刻（分钟），可为 null */
    val remindMinutes: Int? = null,
    /** 关联的孕期 id，可为 null */
    val pregnancyId: String? = null,
    /** 是否已归档 */
    val archived: Boolean = false,
)
