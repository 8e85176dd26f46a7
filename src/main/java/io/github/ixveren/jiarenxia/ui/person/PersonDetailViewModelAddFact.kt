/*
 * Adds a fact for the current person through the fact repository, or updates a matching size fact
 * instead, and shows a failed repository result as the UI error message.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.FACT_SIZE_LABELS
import io.github.ixveren.jiarenxia.core.model.FactCategory
import io.github.ixveren.jiarenxia.data.FamilyResult
import kotlinx.coroutines.flow.update

internal suspend fun PersonDetailViewModel.addFact(
    label: String?,
    category: FactCategory,
    content: String,
) {
    // The trimmed label is used only for matching, while the repository still receives the label
    // as given.
    val normalizedLabel = label?.trim()
    // A size label already present for this person is updated instead of added again
    val existingSize = if (category == FactCategory.SIZE && normalizedLabel in FACT_SIZE_LABELS) {
        // The match only looks at facts already in the current UI state, and the first one wins if
        // there are several.
        _ui.value.facts.firstOrNull { it.category == category && it.label == normalizedLabel }
    } else {
        null
    }
    val r = if (existingSize != null) {
        factRepository.update(existingSize.id, label, content)
    } else {
        factRepository.add(personId, category, label, content)
    }
    if (r is FamilyResult.Failure) {
        _ui.update { it.copy(error = r.error.message) }
    }
}
