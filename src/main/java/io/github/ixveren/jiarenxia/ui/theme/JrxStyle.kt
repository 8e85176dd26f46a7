package io.github.ixveren.jiarenxia.ui.theme

/** 家谱/家书界面风格：
 *  - [JIASHU]：家书风格
 *  - [CLASSIC]：经典风格
 */
enum class JrxStyle { CLASSIC, JIASHU }
