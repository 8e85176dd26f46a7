/*
 * Stores checklists and their items in Room and exposes them as flows of sorted items and progress
 * counts. Each read flow combines whole-table streams of checklists, items and, where progress is
 * needed, family tasks, then filters items in memory by checklist id. An item linked to an
 * existing task counts as done by that task's done flag and otherwise by its own checked flag.
 * That same rule stops setChecked from editing linked items. Every write runs inside
 * db.withTransaction, so each lookup, check and upsert sees the same database state.
 */
package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.Checklist
import io.github.ixveren.jiarenxia.core.model.ChecklistItem
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.ChecklistDao
import io.github.ixveren.jiarenxia.data.db.ChecklistEntity
import io.github.ixveren.jiarenxia.data.db.ChecklistItemDao
import io.github.ixveren.jiarenxia.data.db.ChecklistItemEntity
import io.github.ixveren.jiarenxia.data.db.FamilyTaskDao
import io.github.ixveren.jiarenxia.data.db.FamilyTaskEntity
import io.github.ixveren.jiarenxia.data.db.FamilyTaskOffsetDao
import io.github.ixveren.jiarenxia.data.db.FamilyTaskOffsetEntity
import io.github.ixveren.jiarenxia.domain.checklist.ChecklistTemplates
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Dependencies are injected: ids supplies every new row id and clock supplies every createdAt and
 * updatedAt value.
 */
@Singleton
class ChecklistRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val ids: IdGenerator,
    private val clock: TimeSource,
) : ChecklistRepository {

    /**
     * These getters call the database on each access instead of holding DAO instances in fields.
     */
    private val checklistDao: ChecklistDao get() = db.checklistDao()
    private val itemDao: ChecklistItemDao get() = db.checklistItemDao()
    private val taskDao: FamilyTaskDao get() = db.familyTaskDao()
    private val taskOffsetDao: FamilyTaskOffsetDao get() = db.familyTaskOffsetDao()

    /**
     * Gives a group's position in the template order for the kind. A group not in the template
     * gets order.size and sorts after all known groups, so with groups [A, B, C] an item in "X"
     * ranks 3.
     */
    private fun groupRank(kind: ChecklistKind, groupName: String): Int {
        val order = ChecklistTemplates.groupsOf(kind)
        val i = order.indexOf(groupName)
        return if (i >= 0) i else order.size
    }

    /**
     * Sorts by group rank, then sortOrder, then id. The id breaks ties so that items with equal
     * group and sortOrder still come out in a fixed order.
     */
    private fun sortItems(kind: ChecklistKind, items: List<ChecklistItemEntity>): List<ChecklistItem> =
        items.sortedWith(compareBy({ groupRank(kind, it.groupName) }, { it.sortOrder }, { it.id }))
            .map { it.toModel() }

    /**
     * Emits again whenever the checklist row or any item row changes, because the item stream
     * covers the whole table. Emits null while the checklist does not exist.
     */
    override fun observe(id: String): Flow<ChecklistWithItemsModel?> =
        combine(checklistDao.observe(id), itemDao.observeAll()) { e, all ->
            e?.let {
                // A kind string that is not a ChecklistKind name falls back to BIRTH_BAG instead
                // of throwing.
                val kind = runCatching { ChecklistKind.valueOf(it.kind) }.getOrDefault(ChecklistKind.BIRTH_BAG)
                ChecklistWithItemsModel(it.toModel(), sortItems(kind, all.filter { x -> x.checklistId == it.id }))
            }
        }

    // 已联动到日程的项以日程的完成状态为准；日程不存在时回退到项自身的勾选状态。
    internal fun effectiveDone(item: ChecklistItemEntity, taskById: Map<String, FamilyTaskEntity>): Boolean =
        item.taskId?.let { taskById[it]?.done } ?: item.checked

    /**
     * Emits done and total counts for the pregnancy's checklist of this kind, or null if there is
     * none. With 5 items, 2 checked and 1 unchecked but linked to a done task, it gives 3 of 5.
     */
    override fun observeForPregnancy(pregnancyId: String, kind: ChecklistKind): Flow<ChecklistProgress?> =
        combine(checklistDao.observeForPregnancy(pregnancyId, kind.name), itemDao.observeAll(), taskDao.observeAll()) { e, all, tasks ->
            e?.let { ce ->
                val taskById = tasks.associateBy { it.id }
                val items = all.filter { it.checklistId == ce.id }
                ChecklistProgress(ce.toModel(), items.count { effectiveDone(it, taskById) }, items.size)
            }
        }

    /**
     * Emits one progress entry per checklist row, in DAO order. A checklist with no items gives 0
     * of 0.
     */
    override fun observeAll(): Flow<List<ChecklistProgress>> =
        combine(checklistDao.observeAll(), itemDao.observeAll(), taskDao.observeAll()) { rows, all, tasks ->
            val taskById = tasks.associateBy { it.id }
            rows.map { ce ->
                val items = all.filter { it.checklistId == ce.id }
                ChecklistProgress(ce.toModel(), items.count { effectiveDone(it, taskById) }, items.size)
            }
        }

    /**
     * Scans checklists of the given kind and returns the first one that has at least one item
     * assigned to the person. It counts only that person's items and emits null when no checklist
     * matches.
     */
    override fun observeItemsProgressForPerson(personId: String, kind: ChecklistKind): Flow<ItemsProgress?> =
        combine(checklistDao.observeAll(), itemDao.observeAll(), taskDao.observeAll()) { rows, all, tasks ->
            val taskById = tasks.associateBy { it.id }
            rows.firstNotNullOfOrNull { ce ->
                if (ce.kind != kind.name) return@firstNotNullOfOrNull null
                val items = all.filter { it.checklistId == ce.id && it.personId == personId }
                if (items.isEmpty()) return@firstNotNullOfOrNull null
                ItemsProgress(ce.id, items.count { effectiveDone(it, taskById) }, items.size)
            }
        }

    /**
     * One-shot read that uses the same kind fallback and item order as observe.
     */
    override suspend fun get(id: String): ChecklistWithItemsModel? {
        val e = checklistDao.get(id) ?: return null
        val kind = runCatching { ChecklistKind.valueOf(e.kind) }.getOrDefault(ChecklistKind.BIRTH_BAG)
        return ChecklistWithItemsModel(e.toModel(), sortItems(kind, itemDao.getForChecklist(id)))
    }

    /**
     * The timestamp is read once before the transaction, so the checklist and all its items share
     * the same createdAt and updatedAt.
     */
    override suspend fun createFromTemplate(kind: ChecklistKind, pregnancyId: String): FamilyResult<String> {
        val now = clock.now()
        return db.withTransaction {
            val pregnancy = db.pregnancyDao().get(pregnancyId)
                ?: return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
            // A pregnancy that exists but is not ACTIVE is reported with the same
            // PregnancyNotFound error as a missing one.
            if (pregnancy.status != "ACTIVE") return@withTransaction FamilyResult.Failure(FamilyError.PregnancyNotFound)
            // If a checklist of this kind already exists for the pregnancy, its id is returned and
            // nothing is created, so repeated calls do not duplicate it.
            checklistDao.getForPregnancy(pregnancyId, kind.name)?.let {
                return@withTransaction FamilyResult.Success(it.id)
            }
            val template = ChecklistTemplates.itemsOf(kind)
            val groups = ChecklistTemplates.groupsOf(kind)
            // One counter runs across all groups, so sortOrder is continuous. Two items in the
            // first group and three in the second get 0, 1, 2, 3, 4.
            var order = 0
            val items = buildList {
                for (group in groups) {
                    // A group with no template entries adds no items.
                    for (t in template[group].orEmpty()) {
                        add(
                            ChecklistItemEntity(
                                id = ids.newId(),
                                checklistId = "",
                                groupName = group,
                                title = t.title,
                                note = t.note,
                                checked = false,
                                sortOrder = order++,
                                personId = null,
                                taskId = null,
                                createdAt = now,
                                updatedAt = now,
                            ),
                        )
                    }
                }
            }
            val checklistId = ids.newId()
            // The checklist row is written before its items, inside the same transaction.
            checklistDao.upsert(
                ChecklistEntity(
                    id = checklistId,
                    kind = kind.name,
                    title = "待产包",
                    personId = pregnancy.personId,
                    pregnancyId = pregnancyId,
                    createdAt = now,
                    updatedAt = now,
                ),
            )
            // Each prepared item is copied with the new checklist id before it is upserted.
            items.forEach { itemDao.upsert(it.copy(checklistId = checklistId)) }
            FamilyResult.Success(checklistId)
        }
    }

    /**
     * Accepts titles whose trimmed length is 1 to 30 characters. Callers also pass the trimmed
     * text on to storage.
     */
    private fun validTitle(title: String): Boolean {
        val t = title.trim()
        return t.length in 1..30
    }

    /**
     * An item counts as linked only while its task row still exists. If the task is gone, the
     * item's own checked flag becomes editable again, which matches the fallback in effectiveDone.
     */
    override suspend fun setChecked(itemId: String, checked: Boolean): FamilyResult<Unit> =
        db.withTransaction {
            val e = itemDao.get(itemId) ?: return@withTransaction FamilyResult.Failure(FamilyError.ChecklistItemNotFound)
            // 已联动到日程的项，完成状态由日程派生，不可直接改。
            if (e.taskId != null && db.familyTaskDao().get(e.taskId) != null) {
                return@withTransaction FamilyResult.Failure(FamilyError.ChecklistItemLinked)
            }
            itemDao.upsert(e.copy(checked = checked, updatedAt = clock.now()))
            FamilyResult.Success(Unit)
        }

    /**
     * The title is checked before the transaction opens. The group must belong to the checklist's
     * kind, and a non-null personId must match an existing person.
     */
    override suspend fun addItem(checklistId: String, groupName: String, title: String, personId: String?): FamilyResult<String> {
        val clean = title.trim()
        if (!validTitle(clean)) return FamilyResult.Failure(FamilyError.InvalidChecklistTitle)
        return db.withTransaction {
            val ce = checklistDao.get(checklistId) ?: return@withTransaction FamilyResult.Failure(FamilyError.ChecklistNotFound)
            val kind = runCatching { ChecklistKind.valueOf(ce.kind) }.getOrDefault(ChecklistKind.BIRTH_BAG)
            if (groupName !in ChecklistTemplates.groupsOf(kind)) return@withTransaction FamilyResult.Failure(FamilyError.ChecklistGroupInvalid)
            if (personId != null && db.personDao().getById(personId) == null) return@withTransaction FamilyResult.Failure(FamilyError.PersonNotFound)
            val now = clock.now()
            // The new item goes at the end of the whole checklist, not of its group. If the
            // highest sortOrder is 7 it gets 8, and in an empty checklist it gets 0.
            val order = (itemDao.getForChecklist(checklistId).maxOfOrNull { it.sortOrder } ?: -1) + 1
            val newId = ids.newId()
            itemDao.upsert(
                ChecklistItemEntity(
                    id = newId,
                    checklistId = checklistId,
                    groupName = groupName,
                    title = clean,
                    note = null,
                    checked = false,
                    sortOrder = order,
                    personId = personId,
                    taskId = null,
                    createdAt = now,
                    updatedAt = now,
                ),
            )
            FamilyResult.Success(newId)
        }
    }

    /**
     * Creates a CUSTOM task for the item, stores anchorDate as an epoch day, and links the item to
     * the new task. The whole step is atomic.
     */
    override suspend fun setItemTask(
        itemId: String,
        personId: String?,
        title: String,
        anchorDate: LocalDate,
    ): FamilyResult<String> =
        db.withTransaction {
            // The item is read only to confirm it exists before the task is created.
            val e = itemDao.get(itemId) ?: return@withTransaction FamilyResult.Failure(FamilyError.ChecklistItemNotFound)
            val clean = title.trim()
            // Uses the same 1 to 30 trimmed-length limit as validTitle, but reports
            // InvalidTaskTitle.
            if (clean.isEmpty() || clean.length > 30) {
                return@withTransaction FamilyResult.Failure(FamilyError.InvalidTaskTitle)
            }
            if (personId != null && db.personDao().getById(personId) == null) {
                return@withTransaction FamilyResult.Failure(FamilyError.PersonNotFound)
            }
            val now = clock.now()
            val taskId = ids.newId()
            taskDao.insertAll(
                listOf(
                    FamilyTaskEntity(
                        taskId,
                        personId,
                        "CUSTOM",
                        clean,
                        anchorDate.toEpochDay(),
                        "NONE",
                        0,
                        null,
                        false,
                        null,
                        null,
                        true,
                        null,
                        null,
                        false,
                        now,
                        now,
                    ),
                ),
            )
            // Adds two offset rows, with values 0 and 1, for the new task, each under its own id.
            taskOffsetDao.insertAll(
                setOf(0, 1).map { FamilyTaskOffsetEntity(ids.newId(), taskId, it) },
            )
            // After linking, the item's done state comes from the task, and setChecked refuses
            // changes while the task exists.
            itemDao.updateTaskId(itemId, taskId, now)
            FamilyResult.Success(taskId)
        }

    /**
     * Follows the same title rules as addItem. Only the item's title and updatedAt change.
     */
    override suspend fun renameItem(itemId: String, title: String): FamilyResult<Unit> {
        val clean = title.trim()
        if (!validTitle(clean)) return FamilyResult.Failure(FamilyError.InvalidChecklistTitle)
        return db.withTransaction {
            val e = itemDao.get(itemId) ?: return@withTransaction FamilyResult.Failure(FamilyError.ChecklistItemNotFound)
            itemDao.upsert(e.copy(title = clean, updatedAt = clock.now()))
            FamilyResult.Success(Unit)
        }
    }

    /**
     * Returns Success whether or not a row with this id existed.
     */
    override suspend fun deleteItem(itemId: String): FamilyResult<Unit> =
        db.withTransaction {
            itemDao.delete(itemId)
            FamilyResult.Success(Unit)
        }

    /**
     * Returns Success whether or not a checklist with this id existed.
     */
    override suspend fun deleteChecklist(id: String): FamilyResult<Unit> =
        db.withTransaction {
            checklistDao.delete(id)
            FamilyResult.Success(Unit)
        }

    /**
     * Maps a row to the model and applies the same BIRTH_BAG fallback for an unknown kind string.
     */
    private fun ChecklistEntity.toModel() = Checklist(
        id = id,
        kind = runCatching { ChecklistKind.valueOf(kind) }.getOrDefault(ChecklistKind.BIRTH_BAG),
        title = title,
        personId = personId,
        pregnancyId = pregnancyId,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

    /**
     * Copies the fields one to one. The checked value here is the stored flag, not the
     * task-derived state used for progress.
     */
    private fun ChecklistItemEntity.toModel() = ChecklistItem(
        id = id,
        checklistId = checklistId,
        groupName = groupName,
        title = title,
        note = note,
        checked = checked,
        sortOrder = sortOrder,
        personId = personId,
        taskId = taskId,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )
}
