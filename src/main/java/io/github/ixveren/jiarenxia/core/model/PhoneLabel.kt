package io.github.ixveren.jiarenxia.core.model

/** 号码用途标签。 */
enum class PhoneLabel { MOBILE, WORK, HOME, BACKUP, OTHER }
