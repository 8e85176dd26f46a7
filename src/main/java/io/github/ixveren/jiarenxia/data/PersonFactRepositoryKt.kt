/*
 * Converts stored fact rows into PersonFact models. It maps the stored category name back to a
 * FactCategory and gives CUSTOM facts a default label. It also turns the stored epoch-day count
 * into a LocalDate.
 */
@file:JvmName("PersonFactRepositoryKt")

package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.FactCategory
import io.github.ixveren.jiarenxia.core.model.PersonFact
import io.github.ixveren.jiarenxia.data.db.PersonFactEntity

import java.time.LocalDate

internal fun PersonFactEntity.toModel(): PersonFact {
    // Unknown stored categories fall back to CUSTOM.
    val modelCategory = runCatching { FactCategory.valueOf(category) }
        .getOrDefault(FactCategory.CUSTOM)
    // CUSTOM facts always get a non-blank label: a null or whitespace label becomes the fixed
    // fallback text. Other categories pass their label through, and it may be null.
    val modelLabel = if (modelCategory == FactCategory.CUSTOM) {
        label.takeUnless { it.isNullOrBlank() } ?: "其他"
    } else {
        label
    }
    return PersonFact(
        id = id,
        personId = personId,
        category = modelCategory,
        label = modelLabel,
        content = content,
        recordedOn = LocalDate.ofEpochDay(recordedEpochDay),
        createdAt = createdAt,
        updatedAt = updatedAt,
    )
}
