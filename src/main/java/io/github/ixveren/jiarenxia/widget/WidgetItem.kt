package io.github.ixveren.jiarenxia.widget

import java.time.LocalDate

/**
 * 小部件时间线上的一件家事：种类、发生日、标题与副标题，点按时打开的成员或任务。
 */
data class WidgetItem(
    val kind: Kind,
    val date: LocalDate,
    val title: String,
    val subtitle: String? = null,
    val personId: String? = null,
    val taskId: String? = null,
) {
    /** 同一天内按声明顺序排列。 */
    enum class Kind { BIRTHDAY, DATE, TOMB, TASK, CONTACT, VISIT }
}
