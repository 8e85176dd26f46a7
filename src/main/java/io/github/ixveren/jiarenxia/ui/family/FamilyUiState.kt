/*
 * Holds one immutable snapshot of the family screen: overview, default numbers, today's date,
 * overdue contact days, living generation count and active pregnancies, each defaulting to empty
 * or zero.
 */
package io.github.ixveren.jiarenxia.ui.family

import io.github.ixveren.jiarenxia.core.model.Pregnancy
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import java.time.LocalDate

data class FamilyUiState(
    val overview: FamilyOverview? = null,
    /** personId -> 默认电话 */
    val defaultNumbers: Map<String, String> = emptyMap(),
    val today: LocalDate = LocalDate.now(),
    /** 联系计划到期的 personId -> 距上次联系天数 */
    val contactOverdue: Map<String, Int> = emptyMap(),
    /** 在世成员的去重世代数 */
    val generationCount: Int = 0,
    /** 当前孕期：personId -> Pregnancy（无孕时为空） */
    val pregnancyByPerson: Map<String, Pregnancy> = emptyMap(),
)
