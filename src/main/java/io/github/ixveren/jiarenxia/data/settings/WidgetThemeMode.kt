package io.github.ixveren.jiarenxia.data.settings

/** 桌面小部件配色方案 */
enum class WidgetThemeMode { SYSTEM, LIGHT, DARK }
