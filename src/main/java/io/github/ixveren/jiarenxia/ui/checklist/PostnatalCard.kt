/*
 * Groups one person's checklist items under a key and display title.
 */
package io.github.ixveren.jiarenxia.ui.checklist

import io.github.ixveren.jiarenxia.core.model.ChecklistItem

data class PostnatalCard(
    val key: String,
    val title: String,
    val groupName: String,
    val personId: String?,
    val items: List<ChecklistItem>,
)
