package io.github.ixveren.jiarenxia.data

/** Progress of a checklist: done items and total items. */
data class ItemsProgress(
  val checklistId: String,
  val doneCount: Int,
  val totalCount: Int,
)
