package io.github.ixveren.jiarenxia.domain

/** 长辈模式字号下限：长辈模式生效时字号缩放系数不低于此值。 */
const val ELDER_FONT_FACTOR = 1.3f

/** 实际生效的字号缩放系数：长辈模式下取基础系数与下限中的较大者，否则原样返回。 */
fun effectiveFontFactor(factor: Float, elder: Boolean): Float =
    if (elder) factor.coerceAtLeast(ELDER_FONT_FACTOR) else factor
