package io.github.ixveren.jiarenxia.ui.person

import java.time.LocalDate

/**
 * 新生儿卡：满月/百天日期与产后核对进度。
 */
data class NewbornCardState(
    val birthDate: LocalDate,
    /** 生效的满月日。 */
    val fullMonth: LocalDate,
    /** 生效的百天日。 */
    val hundredDays: LocalDate,
    /** 按生日推算的满月。 */
    val fullMonthByBirth: LocalDate,
    val hundredByBirth: LocalDate,
    val fullMonthOverride: Boolean,
    val hundredOverride: Boolean,
    val postnatalChecklistId: String?,
    val postnatalDone: Int,
    val postnatalTotal: Int,
)
