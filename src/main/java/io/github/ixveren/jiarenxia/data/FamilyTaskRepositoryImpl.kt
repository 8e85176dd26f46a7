/*
 * Stores family tasks with their reminder offsets in Room and exposes them as flows and one-shot
 * reads mapped to the FamilyTask model. Each read joins a task row with its offset rows, and
 * toModel collapses those rows into a set of day counts. The general and per-person reads drop
 * archived tasks, while the pregnancy read keeps them and sorts by due date. Writes run inside
 * db.withTransaction so that checks, the task upsert and the offset rewrite succeed or fail
 * together. markDone and restore change only progress fields, and delete also clears checklist
 * references.
 */
package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction

import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.TASK_OFFSETS
import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.FamilyTaskEntity
import io.github.ixveren.jiarenxia.data.db.FamilyTaskOffsetEntity
import io.github.ixveren.jiarenxia.data.db.FamilyTaskWithOffsets
import io.github.ixveren.jiarenxia.reminder.TaskSchedule

import java.time.LocalDate

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class FamilyTaskRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : FamilyTaskRepository {

    /**
     * These getters ask the database for the DAO on every access rather than caching it.
     */
    private val taskDao get() = db.familyTaskDao()
    private val offsetDao get() = db.familyTaskOffsetDao()

    override fun observeTasks(): Flow<List<FamilyTask>> =
        taskDao.observeAllWithOffsets().map { list ->
            list.filterNot { it.task.archived }.map(::toModel)
        }

    override fun observeTasksForPerson(personId: String): Flow<List<FamilyTask>> =
        taskDao.observeForPersonWithOffsets(personId).map { list ->
            list.filterNot { it.task.archived }.map(::toModel)
        }

    /**
     * Unlike the other observers, this keeps archived tasks; the order comes from
     * TaskSchedule.dueDate on each mapped model.
     */
    override fun observeTasksForPregnancy(pregnancyId: String): Flow<List<FamilyTask>> =
        taskDao.observeForPregnancyWithOffsets(pregnancyId).map { list ->
            list.map(::toModel).sortedBy { TaskSchedule.dueDate(it) }
        }

    override suspend fun getTasks(): List<FamilyTask> =
        taskDao.getAllWithOffsets().filterNot { it.task.archived }.map(::toModel)

    /**
     * This returns archived tasks too, because no archived filter is applied here.
     */
    override suspend fun getTask(id: String): FamilyTask? =
        taskDao.getWithOffsets(id)?.let(::toModel)

    /**
     * Duplicate daysBefore values across offset rows collapse into one entry of the set.
     */
    private fun toModel(withOffsets: FamilyTaskWithOffsets): FamilyTask =
        withOffsets.task.toModel(withOffsets.offsets.map { it.daysBefore }.toSet())

    /**
     * Checks run in order and the first failing one decides the error, so a blank title with bad
     * offsets reports InvalidTaskTitle.
     */
    override suspend fun save(draft: TaskDraft): FamilyResult<String> {
        val title = draft.title.trim()
        // The length is counted after trimming, so "  ab  " passes as the two-character "ab".
        if (title.isEmpty() || title.length > 30) return FamilyResult.Failure(FamilyError.InvalidTaskTitle)
        // Offsets must be non-empty and every value must appear in TASK_OFFSETS.
        if (draft.offsets.isEmpty() || !TASK_OFFSETS.containsAll(draft.offsets)) {
            return FamilyResult.Failure(FamilyError.InvalidReminderOffsets)
        }

        val anchorDate = draft.anchorDate
        if (anchorDate.year !in 1900..2100) return FamilyResult.Failure(FamilyError.InvalidTaskDate)
        // A null amount skips this check, and any amount from 0 up to 99,999,999,999 fen is
        // accepted.
        if (draft.amountFen?.let { it !in 0..99_999_999_999L } == true) {
            return FamilyResult.Failure(FamilyError.InvalidTaskAmount)
        }
        if (draft.note?.length?.let { it > 200 } == true) return FamilyResult.Failure(FamilyError.InvalidTaskNote)
        // The value is the minute of the day, so 0 is 00:00 and 1439 is 23:59; null means no time
        // is set.
        if (draft.remindMinutes?.let { it !in 0..1439 } == true) {
            return FamilyResult.Failure(FamilyError.InvalidTaskTime)
        }

        // The timestamp is read once, so a new task gets equal createdAt and updatedAt.
        val now = clock.now()
        return db.withTransaction {
            val old = draft.id?.let { taskDao.get(it) }
            // 编辑找不到旧记录时返回 TaskNotFound，不当成新建
            if (draft.id != null && old == null) return@withTransaction FamilyResult.Failure(FamilyError.TaskNotFound)

            draft.personId?.let { personId ->
                if (db.personDao().getById(personId) == null) return@withTransaction FamilyResult.Failure(FamilyError.PersonNotFound)
            }

            // 编辑时保留旧任务的关联怀孕；新建才接收绑定入参
            val pregnancyId = if (old != null) old.pregnancyId else draft.pregnancyId?.also { targetId ->
                val valid = db.pregnancyDao().get(targetId)?.let { p ->
                    p.status == "ACTIVE" && p.personId == draft.personId
                } ?: false
                // This check runs only for new tasks. A missing pregnancy, one whose status is not
                // "ACTIVE", or one whose personId differs from draft.personId all fail.
                if (!valid) return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
            }

            // Progress, archived and createdAt below come from the old row when editing, and start
            // at 0, false and now for a new task.
            val id = draft.id ?: ids.newId()
            taskDao.upsert(
                FamilyTaskEntity(
                    id = id,
                    personId = draft.personId,
                    kind = draft.kind.name,
                    title = title,
                    anchorEpochDay = anchorDate.toEpochDay(),
                    repeat = draft.repeat.name,
                    periodIndex = old?.periodIndex ?: 0,
                    lastDoneEpochDay = old?.lastDoneEpochDay,
                    done = old?.done ?: false,
                    amountFen = draft.amountFen,
                    note = draft.note?.trim()?.takeIf { it.isNotEmpty() },
                    enabled = draft.enabled,
                    remindMinutes = draft.remindMinutes,
                    pregnancyId = pregnancyId,
                    archived = old?.archived ?: false,
                    createdAt = old?.createdAt ?: now,
                    updatedAt = now,
                ),
            )
            // 偏移量整组重写：先删后插
            offsetDao.deleteForTask(id)
            // Offsets are stored in ascending order, and each row gets its own generated id.
            offsetDao.insertAll(
                draft.offsets.sorted().map {
                    FamilyTaskOffsetEntity(id = ids.newId(), taskId = id, daysBefore = it)
                },
            )
            FamilyResult.Success(id)
        }
    }

    override suspend fun markDone(id: String, today: LocalDate): FamilyResult<Unit> = db.withTransaction {
        val e = taskDao.get(id) ?: return@withTransaction FamilyResult.Failure(FamilyError.TaskNotFound)
        val now = clock.now()
        // The schedule sees the task with no offsets. A non-null result starts a new period and
        // clears done, while null marks the task finished for good.
        val nextPeriodIndex = TaskSchedule.nextPeriodIndex(e.toModel(emptySet()), today)
        if (nextPeriodIndex != null) {
            taskDao.upsert(
                e.copy(
                    periodIndex = nextPeriodIndex,
                    lastDoneEpochDay = today.toEpochDay(),
                    done = false,
                    updatedAt = now,
                ),
            )
        } else {
            taskDao.upsert(
                e.copy(done = true, lastDoneEpochDay = today.toEpochDay(), updatedAt = now),
            )
        }
        FamilyResult.Success(Unit)
    }

    /**
     * Passing a snapshot taken before markDone undoes that completion, because periodIndex,
     * lastDoneDate and done are written back from it.
     */
    override suspend fun restore(task: FamilyTask): FamilyResult<Unit> = db.withTransaction {
        // 按快照写回完成进度（periodIndex、lastDoneDate、done），不碰偏移量/提醒字段；
        // 记录不存在则返回 TaskNotFound
        val cur = taskDao.get(task.id) ?: return@withTransaction FamilyResult.Failure(FamilyError.TaskNotFound)
        taskDao.upsert(
            cur.copy(
                periodIndex = task.periodIndex,
                lastDoneEpochDay = task.lastDoneDate?.toEpochDay(),
                done = task.done,
                updatedAt = clock.now(),
            ),
        )
        FamilyResult.Success(Unit)
    }

    /**
     * There is no return value, so a missing id gives no error here.
     */
    override suspend fun delete(id: String): Unit = db.withTransaction {
        taskDao.delete(id)
        // 清空引用此任务的清单项的 taskId
        db.checklistItemDao().clearTaskId(id, clock.now())
    }

    /**
     * valueOf throws IllegalArgumentException if a stored kind or repeat name matches no constant
     * of its enum.
     */
    private fun FamilyTaskEntity.toModel(offsets: Set<Int>): FamilyTask =
        FamilyTask(
            id,
            personId,
            TaskKind.valueOf(kind),
            title,
            LocalDate.ofEpochDay(anchorEpochDay),
            TaskRepeat.valueOf(repeat),
            periodIndex,
            lastDoneEpochDay?.let { LocalDate.ofEpochDay(it) },
            done,
            amountFen,
            note,
            enabled,
            offsets,
            remindMinutes,
            pregnancyId,
            archived,
        )
}
