/*
 * Export range choices; each constant holds only its display label.
 */
package io.github.ixveren.jiarenxia.ui.reminder

/** 导出区间预设。 */
enum class ExportRangePreset(val label: String) {
    DAYS_30("未来 30 天"),
    DAYS_90("未来 90 天"),
    CUSTOM("自定义"),
}
