/*
 * Contact channels, each paired with a fixed Chinese label string.
 */
package io.github.ixveren.jiarenxia.core.model

/** 联络方式 */
enum class ContactMethod(val label: String) {
    CALL("电话"),
    VISIT("见面"),
    MESSAGE("微信/消息"),
    VIDEO("视频"),
    OTHER("其他"),
}
