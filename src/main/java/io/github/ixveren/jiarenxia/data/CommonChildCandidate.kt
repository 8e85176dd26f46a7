package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Person

/** 共同子女候选：子女、已有父母一方的 id 及子女标签 */
data class CommonChildCandidate(
    val child: Person,
    val existingParentId: String,
    val childLabel: String,
)
