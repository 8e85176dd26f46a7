@file:JvmName("PersonFactKt")

package io.github.ixveren.jiarenxia.core.model

/** 尺码事实 label 预设: 鞋码/上衣/裤子/戒指。 */
val FACT_SIZE_LABELS: List<String> = listOf("鞋码", "上衣", "裤子", "戒指")

/** content 最长字符数。 */
const val FACT_CONTENT_MAX = 40

/** label 最长字符数。 */
const val FACT_LABEL_MAX = 8
