/*
 * Declares task storage: flows for live lists, suspend calls for one-off reads, and writes that
 * report outcomes through FamilyResult, except delete.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.FamilyTask

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow

interface FamilyTaskRepository {
  fun observeTasks(): Flow<List<FamilyTask>>
  fun observeTasksForPerson(personId: String): Flow<List<FamilyTask>>
  /** 某个孕期下的任务。 */
  fun observeTasksForPregnancy(pregnancyId: String): Flow<List<FamilyTask>>
  suspend fun getTask(id: String): FamilyTask?
  suspend fun getTasks(): List<FamilyTask>
  suspend fun save(draft: TaskDraft): FamilyResult<String>
  /** 标记完成。 */
  suspend fun markDone(id: String, today: LocalDate): FamilyResult<Unit>
  /**
   * Restore takes a full FamilyTask, unlike save, which takes a TaskDraft.
   */
  suspend fun restore(task: FamilyTask): FamilyResult<Unit>
  suspend fun delete(id: String)
}
