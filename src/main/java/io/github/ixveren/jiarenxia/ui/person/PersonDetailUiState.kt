/*
 * Holds one immutable snapshot of everything the person detail screen shows, from the loaded
 * person detail and overview to relations, tasks, contact history, pregnancy checklists,
 * medications and pending prompts. A default-constructed instance describes a screen that is still
 * loading and has no data: every list and map is empty, and each optional value is null, which
 * means absent or unset. Flags such as deleted and error sit alongside the data, so one object
 * carries both the content and the outcome of the last load or action. The active pregnancy is not
 * stored but derived on read from the pregnancy list and the person's living status.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.core.model.PersonFact
import io.github.ixveren.jiarenxia.core.model.Pregnancy
import io.github.ixveren.jiarenxia.core.model.PregnancyStatus
import io.github.ixveren.jiarenxia.data.ChecklistProgress
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.data.PersonDetail
import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.domain.ask.AskText

/**
 * The activePregnancy getter lies outside the constructor, so data-class equals, hashCode and copy
 * ignore it and it is recomputed on every read. It returns the first ACTIVE pregnancy in list
 * order, so with two active entries the earlier one wins. If detail is null, or the person is not
 * ALIVE, the status check never matches and the result is null, even when an ACTIVE pregnancy is
 * in the list.
 */
data class PersonDetailUiState(
    val loading: Boolean = true,
    val detail: PersonDetail? = null,
    /** 本人总览数据。 */
    val overview: PersonOverview? = null,
    /** 家庭成员总览，按 id 索引。 */
    val familyById: Map<String, PersonOverview> = emptyMap(),
    val relationRows: List<RelationRow> = emptyList(),
    /** 关联人 id。 */
    val relatedIds: Set<String> = emptySet(),
    val tasks: List<FamilyTask> = emptyList(),
    val coupleDates: Map<ImportantDateType, DateEntry> = emptyMap(),
    val deathDate: DateEntry? = null,
    /** 联系计划天数，未设置时为 null。 */
    val contactPlanDays: Int? = null,
    /** 跟进时间线。 */
    val contactLogs: List<ContactLog> = emptyList(),
    /** 关键信息。 */
    val facts: List<PersonFact> = emptyList(),
    /** 孕事件。 */
    val pregnancies: List<Pregnancy> = emptyList(),
    /** 待产包各事件的勾选进度。 */
    val birthBagByPregnancy: Map<String, ChecklistProgress> = emptyMap(),
    /** 产后恢复各事件的勾选进度。 */
    val postnatalByPregnancy: Map<String, ChecklistProgress> = emptyMap(),
    /** 新生儿卡。 */
    val newbornCard: NewbornCardState? = null,
    val medications: List<Medication> = emptyList(),
    val medCourseRefillEnabled: Boolean = true,
    val medOnTimeEffective: Boolean = false,
    val medOnTimeSwitchOn: Boolean = true,
    /** 已记录过的常见问。 */
    val callQuestions: List<CallQuestionEntity> = emptyList(),
    val pendingChecklistId: String? = null,
    val canRecordPregnancy: Boolean = false,
    /** 菜单里的孕事件入口是否展示。 */
    val canRecordPregnancyMenu: Boolean = false,
    val notice: String? = null,
    /** 婚礼候选配偶 id。 */
    val weddingCandidateId: String? = null,
    val weddingCandidateName: String? = null,
    val commonChildrenAsk: CommonChildrenAsk? = null,
    /** 共同父 / 母补齐状态。 */
    val parentCompletion: CommonChildrenAsk? = null,
    /** 年龄文案。 */
    val ageText: String? = null,
    /** 问候对象。 */
    val askPerson: AskText.PersonAsk? = null,
    val error: String? = null,
    val deleted: Boolean = false,
) {
    /** 仅本人在世时返回进行中的孕事件。 */
    val activePregnancy: Pregnancy?
        get() = pregnancies.firstOrNull { p ->
            p.status == PregnancyStatus.ACTIVE && detail?.person?.livingStatus == LivingStatus.ALIVE
        }
}
