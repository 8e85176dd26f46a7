package io.github.ixveren.jiarenxia.ui.theme

import androidx.compose.ui.graphics.Color

/** 家人侠 App 语义色板。 */
data class JrxColors(
    /** 印章色（主强调）。 */
    val seal: Color,
    /** 写在印章色之上的文字。 */
    val onSeal: Color,
    /** 印章线（分隔/描边）。 */
    val sealLine: Color,
    /** 印章容器底色。 */
    val sealSoft: Color,
    /** 当前/选中态。 */
    val active: Color,
    val ok: Color,
    val warn: Color,
    /** 次要信息（灰）。 */
    val info: Color,
    /** 画布底色。 */
    val canvas: Color,
    val inkSoft: Color,
    val danger: Color,
) {
    /** 父系。 */
    val paternal: Color get() = inkSoft
    /** 母系（母亲一脉）。 */
    val maternal: Color get() = danger
    /** 姻亲（配偶一侧）。 */
    val spouseSide: Color get() = warn
    /** 页头背景。 */
    val pageHeaderBackground: Color get() = canvas
}
