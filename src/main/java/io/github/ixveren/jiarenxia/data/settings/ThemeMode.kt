package io.github.ixveren.jiarenxia.data.settings

/** 主题模式设置,控制 App 界面配色方案 */
enum class ThemeMode { LIGHT, DARK, SYSTEM }
