/*
 * Turns the form state into a PersonDraft and writes it through the repository by mode, then
 * applies avatar changes on the resulting id. A repository failure ends the save and puts the
 * error message in the UI state. On success, follow-up questions are worked out: a spouse question
 * for a newly added father or mother, or a common-children question for a new husband or wife.
 * Other new members get their question from ParentCompletion over the current family graph. At
 * most one of the two questions is produced. The outcome goes to _ui as done, as a pending
 * question, or as a reset form for chained adding, with continueAfterAsk recording whether the
 * chain waits on a question.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.ParentCompletion
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.PhoneDraft
import io.github.ixveren.jiarenxia.data.SpouseAsk
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * 保存：先建档/更新拿到人物 id，再在同一 id 上设/去头像，最后按需发起配偶或共同子女询问。
 */
internal suspend fun PersonEditViewModel.saveEdit(st: PersonEditUiState, continueAdd: Boolean) {
    // gender!! throws if saving is reached with no gender chosen, so the form must have a gender
    // before this runs.
    val draft =
        PersonDraft(
            name = st.name,
            gender = st.gender!!,
            // 字段留空落盘为 null，而非 blank 字符串。
            note = st.note.takeIf { it.isNotBlank() },
            // 本人一律记为在世。
            livingStatus =
                when {
                    st.mode == PersonEditMode.SELF || st.isSelf -> LivingStatus.ALIVE
                    st.deceased -> LivingStatus.DECEASED
                    else -> LivingStatus.ALIVE
                },
            // 排行：空白或非数字都当无（null）。
            siblingRank = st.siblingRank.takeIf { it.isNotBlank() }?.toIntOrNull(),
            // 公历、农历生日分别按各自历法取值。
            birthdays =
                PersonBirthdays(
                    solar = st.solarBirthday.toValue(CalendarType.SOLAR),
                    lunar = st.lunarBirthday.toValue(CalendarType.LUNAR),
                ),
            // 丢弃新增后未填写的空白号码行。
            phones =
                st.phones.filterNot { it.isBlankNew }.map {
                    // Each kept row is copied field for field, including its existing id.
                    PhoneDraft(
                        id = it.id,
                        number = it.number,
                        label = it.label,
                        status = it.status,
                        isPrimary = it.isPrimary,
                        note = it.note,
                    )
                },
        )
    val result: FamilyResult<String> =
        when (st.mode) {
            PersonEditMode.SELF -> repository.createSelf(draft)
            PersonEditMode.NEW -> {
                val (specs, customTitle) = buildPlan(st)
                repository.createRelative(draft, specs, customTitle)
            }
            PersonEditMode.EDIT -> {
                // personId must be set in edit mode. The update's own success value is replaced by
                // that id, so every branch yields the saved person's id.
                when (val updated = repository.updatePerson(personId!!, draft)) {
                    is FamilyResult.Success -> FamilyResult.Success(personId)
                    is FamilyResult.Failure -> updated
                }
            }
        }
    // On failure the saving flag is cleared and nothing else runs: no avatar change and no
    // follow-up question.
    if (result is FamilyResult.Failure) {
        _ui.update { it.copy(saving = false, error = result.error.message) }
        return
    }
    // This local personId shadows the view model's property and holds the id returned by create or
    // update.
    val personId = (result as FamilyResult.Success).value
    // 头像在同一 personId 上设置；没有新图（或 setAvatar 返回 null）时，按需移除头像。
    st.avatarUri?.let {
        repository.setAvatar(personId, it)
    } ?: if (st.avatarRemoved) {
        repository.removeAvatar(personId)
    } else {
        Unit
    }
    // 新建成员作为父/母：若另有一位家长候选，询问两人是否结为配偶。
    val deferredSpouseAsk: SpouseAsk? =
        if (
            st.mode == PersonEditMode.NEW &&
            (st.role == RelationRole.FATHER || st.role == RelationRole.MOTHER)
        ) {
            // With no co-parent candidate there is no spouse question.
            repository.coParentCandidate(personId)?.let { coParent ->
                SpouseAsk(
                    newPersonId = personId,
                    newPersonName = draft.name,
                    candidateId = coParent.id,
                    candidateName = coParent.name,
                )
            }
        } else {
            null
        }
    // 作为配偶：找出共同子女候选，候选为空则不问。
    // 其余新建情形且没有配偶询问时，由 ParentCompletion 依家族图给出询问。
    val deferredChildrenAsk: CommonChildrenAsk? =
        if (
            st.mode == PersonEditMode.NEW &&
            (st.role == RelationRole.HUSBAND || st.role == RelationRole.WIFE) &&
            st.anchorId != null
        ) {
            repository.commonChildCandidates(st.anchorId, personId)
                .takeIf { it.isNotEmpty() }
                ?.let { candidates ->
                    CommonChildrenAsk(
                        st.anchorId,
                        st.anchorName,
                        personId,
                        draft.name,
                        candidates,
                        draft.name,
                    )
                }
        } else if (st.mode == PersonEditMode.NEW && deferredSpouseAsk == null) {
            // Only the first emitted family graph is read, as a snapshot. ParentCompletion may
            // still return null.
            ParentCompletion.ask(repository.observeFamilyGraph().first(), personId, draft.name)
        } else {
            null
        }
    // 连续新增：仅在新建模式下生效。
    val chainIntoNew = continueAdd && st.mode == PersonEditMode.NEW
    // At most one ask is non-null here. A father or mother never enters the husband/wife branch,
    // and the ParentCompletion branch needs no spouse ask.
    if (chainIntoNew) {
        // 有待办询问时先留在表单展示询问，处理完再继续；否则直接清空表单录下一条。
        continueAfterAsk = deferredSpouseAsk != null || deferredChildrenAsk != null
        // continueAfterAsk is stored on the view model and outlives this call. It is false exactly
        // when the form is reset at once.
        if (!continueAfterAsk) {
            resetForNext(draft.name)
        } else {
            _ui.update {
                it.copy(
                    saving = false,
                    spouseAsk = deferredSpouseAsk,
                    commonChildrenAsk = deferredChildrenAsk,
                )
            }
        }
    } else {
        // Example: a new father with a co-parent candidate gets done = false and spouseAsk set.
        // With no candidate and no ParentCompletion ask, done = true.
        _ui.update {
            it.copy(
                saving = false,
                // 有待办询问时暂不标记为已保存。
                done = deferredSpouseAsk == null && deferredChildrenAsk == null,
                spouseAsk = deferredSpouseAsk,
                commonChildrenAsk = deferredChildrenAsk,
            )
        }
    }
}
