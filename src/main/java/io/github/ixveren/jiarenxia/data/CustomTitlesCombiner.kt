package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.db.CustomTitleEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity

/**
 * Converts the custom-title rows whose observer is the self person
 * into a `Map<targetPersonId, title>`.
 */
@Suppress("UnusedPrivateMember")
internal fun combineCustomTitles(
    self: PersonEntity?,
    customTitleRows: List<CustomTitleEntity>,
): Map<String, String> {
    // With no self person this is null, so only rows whose observer is also null match. For
    // duplicate targets, the last row wins.
    val currentObserverId = self?.id
    return customTitleRows
        .filter { it.observerPersonId == currentObserverId }
        .associate { it.targetPersonId to it.title }
}
