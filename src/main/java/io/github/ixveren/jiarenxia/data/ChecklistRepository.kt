/*
 * Declares checklist access for a pregnancy or a member. Reads come either as Flows of nullable
 * progress or models, or as one-shot suspend calls. Mutations return FamilyResult, carrying a new
 * id when something is created and Unit otherwise.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

interface ChecklistRepository {
    fun observeForPregnancy(pregnancyId: String, kind: ChecklistKind): Flow<ChecklistProgress?>
    fun observeAll(): Flow<List<ChecklistProgress>>
    fun observe(id: String): Flow<ChecklistWithItemsModel?>
    suspend fun get(id: String): ChecklistWithItemsModel?

    suspend fun createFromTemplate(
        kind: ChecklistKind,
        pregnancyId: String
    ): FamilyResult<String>

    suspend fun setChecked(itemId: String, checked: Boolean): FamilyResult<Unit>
    /**
     * The personId defaults to null, so an item can be added without tying it to a member.
     */
    suspend fun addItem(
        checklistId: String,
        groupName: String,
        title: String,
        personId: String? = null
    ): FamilyResult<String>

    suspend fun renameItem(itemId: String, title: String): FamilyResult<Unit>
    suspend fun deleteItem(itemId: String): FamilyResult<Unit>

    /**
     * 该成员在 [kind] 清单下所有条目的进度。
     */
    fun observeItemsProgressForPerson(personId: String, kind: ChecklistKind): Flow<ItemsProgress?>

    suspend fun deleteChecklist(id: String): FamilyResult<Unit>

    /**
     * 将清单条目 [itemId] 设为任务，以 [anchorDate] 为基准日期。
     */
    suspend fun setItemTask(
        itemId: String,
        personId: String?,
        title: String,
        anchorDate: LocalDate,
    ): FamilyResult<String>
}
