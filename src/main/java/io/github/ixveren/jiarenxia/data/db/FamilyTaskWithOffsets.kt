/*
 * Pairs a task with every offset row whose task_id equals the task's id, with an empty list when
 * none match.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Embedded
import androidx.room.Relation

data class FamilyTaskWithOffsets(
    @Embedded val task: FamilyTaskEntity,
    @Relation(parentColumn = "id", entityColumn = "task_id")
    val offsets: List<FamilyTaskOffsetEntity>,
)
