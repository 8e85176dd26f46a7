package io.github.ixveren.jiarenxia.core.model

/** 孕期状态: 进行中 / 已分娩 / 已终止。 */
enum class PregnancyStatus { ACTIVE, BORN, ENDED }
