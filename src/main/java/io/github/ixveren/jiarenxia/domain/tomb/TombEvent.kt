package io.github.ixveren.jiarenxia.domain.tomb

import java.time.LocalDate

/** 一个祭扫具体事件 */
data class TombEvent(
    val day: TombDay,
    /** 公历出现日 */
    val date: LocalDate,
    /** 事件标题：「清明节」/「奶奶的头七」 */
    val title: String,
    /** 对应的农历说明——「农历十月初一」/ null（无农历说明时） */
    val lunarText: String?,
    /** 本次祭扫先人的成员 id（居丧事件仅含该逝者） */
    val personIds: List<String>,
    /** 先人的显示名称，与 [personIds] 一一对应 */
    val names: List<String>,
    /** 去世第 N 天（居丧事件专用，去世当天为第 1 天） */
    val mourningDayNumber: Int? = null,
)
