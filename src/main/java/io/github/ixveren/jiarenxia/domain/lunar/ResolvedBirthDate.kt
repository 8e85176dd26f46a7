package io.github.ixveren.jiarenxia.domain.lunar

import java.time.LocalDate

/** 生日解析的年龄结果（公历日期）以及是否有冲突。 */
data class ResolvedBirthDate(val date: LocalDate?, val conflict: Boolean)
