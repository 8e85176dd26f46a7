package io.github.ixveren.jiarenxia.core.model

/** 一条联络记录 */
data class ContactLog(
    val id: String,
    val personId: String,
    val atMillis: Long,
    val method: ContactMethod,
    val note: String?,
)
