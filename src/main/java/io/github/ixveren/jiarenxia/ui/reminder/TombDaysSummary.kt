/*
 * Turns the selected tomb days and a mourner count into one summary line.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.domain.tomb.TombDay

/** 祭扫设置摘要：按固定顺序列出选中的日子，再加上涉及几位逝者；一天都没选时为「未选择日子」。 */
internal fun tombDaysSummary(days: Set<TombDay>, mourners: Int): String {
    if (days.isEmpty()) return "未选择日子"
    // Filtering TombDay.entries, rather than iterating the set, fixes the order to enum
    // declaration order.
    val names = TombDay.entries.filter { it in days }.joinToString("、") {
        when (it) {
            TombDay.QINGMING -> "清明"
            TombDay.ZHONGYUAN -> "中元"
            TombDay.HANYI -> "寒衣"
            TombDay.CHUXI -> "除夕"
            TombDay.DONGZHI -> "冬至"
            TombDay.DEATH_DAY -> "忌日"
            TombDay.MOURNING -> "居丧"
        }
    }
    // Zero mourners drops the count, while two days and 3 give "清明、冬至 · 3 位逝者".
    return if (mourners > 0) "$names · $mourners 位逝者" else names
}
