package io.github.ixveren.jiarenxia.core.model

/** 号码启用状态; [INACTIVE] = 未启用/已失效。 */
enum class PhoneStatus { ACTIVE, INACTIVE }
