/*
 * Pending interval choice: Add holds members for a new home, while Edit holds an existing row.
 */
package io.github.ixveren.jiarenxia.ui.reminder

/** 待选的回家频率：新增一个家，或编辑已有那个。 */
internal sealed interface IntervalPick {
    data class Add(val memberIds: List<String>) : IntervalPick
    data class Edit(val row: HomeVisitRow) : IntervalPick
}
