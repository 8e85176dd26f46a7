package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.model.Person

/** 中间点候选及其经由标签。 */
data class MiddleCandidate(val person: Person, val viaLabel: String)
