/*
 * Drives the screen that adds a relationship between the person named by the "personId" navigation
 * argument and another family member, keeping all screen state in one StateFlow. The init block
 * recomputes candidate lists from the person's detail and the family overview on every emission of
 * either source, while the on* handlers record the user's choices and clearLineage resets
 * dependent answers when the person or role changes. canSave and missingTarget check those choices
 * through lineageReady, and save turns them into relationship specs through buildPlan before
 * writing them. A successful save may open a spouse question or a common-children question, and
 * done becomes true only once that follow-up is confirmed or dismissed.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.ParentCompletion
import io.github.ixveren.jiarenxia.data.SpouseAsk
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.domain.RelativePlan
import io.github.ixveren.jiarenxia.domain.SharedParents
import io.github.ixveren.jiarenxia.domain.SiblingLineage
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Constructed through injection with the navigation arguments in savedStateHandle; the repository
 * is used for reads and writes, while observeOverview is only invoked once in init.
 */
class AddRelationViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: FamilyRepository,
    observeOverview: ObserveFamilyOverview,
) : ViewModel() {
    /**
     * checkNotNull throws IllegalStateException when the "personId" argument is absent, so the
     * screen cannot start without one.
     */
    private val personId: String = checkNotNull(savedStateHandle.get<String>("personId"))

    /**
     * Only this class writes the state; the UI reads the read-only ui view.
     */
    private val _ui = MutableStateFlow(AddRelationUiState())
    val ui: StateFlow<AddRelationUiState> = _ui

    init {
        viewModelScope.launch {
            // combine emits again whenever either the detail or the overview changes, so candidate
            // lists follow edits made elsewhere while the screen is open.
            combine(
                repository.observePersonDetail(personId),
                observeOverview(),
            ) { detail, overview -> detail to overview }
                .collect { (detail, overview) ->
                    val related = detail?.relationships
                        ?.flatMap { listOf(it.sourcePersonId, it.targetPersonId) }
                        ?.toSet().orEmpty()
                    // related holds both ends of every existing relationship of this person,
                    // including the person themself, so anyone already directly linked is not
                    // offered again.
                    val candidates = overview?.byId?.values.orEmpty()
                        .filter { it.person.id != personId && it.person.id !in related }
                    // 父、母候选。
                    val graph = overview?.graph
                    val fatherCand = graph?.let { RelativePlan.parentCandidates(it, personId, Gender.MALE) }.orEmpty()
                    val motherCand = graph?.let { RelativePlan.parentCandidates(it, personId, Gender.FEMALE) }.orEmpty()
                    // 堂表亲的共同长辈候选。
                    val midCand = graph?.let { RelativePlan.middleCandidates(it, personId) }.orEmpty()
                    // 本人相对"我"恰为一步 PARENT 关系时，记下其性别，用于默认亲称。
                    val anchorAsParent = overview?.byId?.get(personId)
                        ?.takeIf { self -> self.result.relationshipPath.map { it.type } == listOf(RelationshipType.PARENT) }
                        ?.person?.gender
                    // Only the derived fields are replaced here; the user's chosen person, role
                    // and lineage answers survive each re-emission.
                    _ui.update {
                        it.copy(
                            loading = false,
                            thisName = detail?.person?.name.orEmpty(),
                            candidates = candidates,
                            anchorAsParent = anchorAsParent,
                            selfName = overview?.self?.person?.name.orEmpty(),
                            fatherCandidates = fatherCand,
                            motherCandidates = motherCand,
                            // 唯一候选直接选中；否则仅保留仍在候选中的已选项。
                            pickedFatherId = fatherCand.singleOrNull()?.id
                                ?: it.pickedFatherId?.takeIf { id -> fatherCand.any { c -> c.id == id } },
                            pickedMotherId = motherCand.singleOrNull()?.id
                                ?: it.pickedMotherId?.takeIf { id -> motherCand.any { c -> c.id == id } },
                            middleCandidates = midCand,
                            middleId = it.middleId?.takeIf { id -> midCand.any { m -> m.person.id == id } },
                        )
                    }
                }
        }
    }

    // 换人/换关系时清空血缘相关的选择。
    private fun AddRelationUiState.clearLineage() = copy(
        lineage = null, sharedParents = null,
        pickedFatherId = fatherCandidates.singleOrNull()?.id,
        pickedMotherId = motherCandidates.singleOrNull()?.id,
        fatherUnsure = false, motherUnsure = false, linkFather = false, linkMother = false,
        middleId = null, middleNone = false, titleTouched = false,
    )

    /**
     * Role options depend on the other person's gender, so the role is cleared and every lineage
     * answer is reset; refreshTitle then empties the default title because role is now null.
     */
    fun onPick(other: PersonOverview) {
        _ui.update {
            it.copy(
                otherId = other.person.id,
                otherName = other.person.name,
                // 可选角色限于与对方性别一致的。
                roleOptions = RelationRole.entries.filter { r -> r.gender == other.person.gender },
                role = null,
            ).clearLineage()
        }
        // clearLineage has reset titleTouched, so this always rewrites titleOnlyText.
        refreshTitle()
    }

    /**
     * A new role invalidates earlier lineage answers, so they are reset before the default title
     * is recomputed.
     */
    fun onRole(r: RelationRole) {
        _ui.update { it.copy(role = r).clearLineage() }
        refreshTitle()
    }

    // 用户未改过亲称时，按角色和 anchorAsParent 填入默认亲称。
    private fun refreshTitle() {
        // With no role the title becomes an empty string; once the user has typed a title, it is
        // never overwritten.
        _ui.update {
            if (it.titleTouched) it else it.copy(titleOnlyText = it.role?.let { role ->
                RelativePlan.baseAppellation(role, it.anchorAsParent)
            }.orEmpty())
        }
    }

    fun onLineage(v: SiblingLineage) {
        _ui.update { it.copy(lineage = v) }
    }

    fun onSharedParents(v: SharedParents) {
        _ui.update { it.copy(sharedParents = v) }
    }

    // 只记录选择；是否建立父母关系由 fatherLinkId/motherLinkId 决定。
    fun onPickFather(id: String) = _ui.update { it.copy(pickedFatherId = id, fatherUnsure = false) }
    /**
     * Marking a side unsure drops any pick, and picking clears unsure, so at most one of the two
     * is set.
     */
    fun onFatherUnsure() = _ui.update { it.copy(fatherUnsure = true, pickedFatherId = null) }
    fun onLinkFather(v: Boolean) = _ui.update { it.copy(linkFather = v) }

    fun onPickMother(id: String) = _ui.update { it.copy(pickedMotherId = id, motherUnsure = false) }
    fun onMotherUnsure() = _ui.update { it.copy(motherUnsure = true, pickedMotherId = null) }
    fun onLinkMother(v: Boolean) = _ui.update { it.copy(linkMother = v) }

    // 堂表亲：选共同长辈与"无共同长辈"互斥。
    fun onMiddle(id: String) = _ui.update { it.copy(middleId = id, middleNone = false) }
    fun onMiddleNone() = _ui.update { it.copy(middleNone = true, middleId = null) }
    // 手动输入亲称后，refreshTitle 不再覆盖。
    fun onTitleOnlyText(v: String) = _ui.update { it.copy(titleTouched = true, titleOnlyText = v) }

    fun onErrorShown() = _ui.update { it.copy(error = null) }

    /**
     * The trimmed title must be 1 to 12 characters: "  uncle " passes with 5, while a blank string
     * or one of 13 characters fails.
     */
    private fun titleOk(title: String) = title.trim().length in 1..12

    /** 血缘信息是否已填完整（非兄弟姐妹类角色无需填写）。 */
    private fun lineageReady(s: AddRelationUiState): Boolean {
        // Without a role nothing is ready; any role outside SIBLING_ROLES needs no lineage
        // answers.
        val role = s.role ?: return false
        if (role !in RelativePlan.SIBLING_ROLES) return true
        return when (s.lineage) {
            null -> false
            // 真同胞：候选多于一人的一侧须选中或标为不确定。
            SiblingLineage.REAL -> s.sharedParents?.let { sp ->
                fun parentOk(on: Boolean, cand: List<Person>, picked: String?, unsure: Boolean) =
                    !on || cand.size <= 1 || picked != null || unsure
                // A side passes when it is not shared, has at most one candidate, or is picked or
                // marked unsure; for example a shared father side with three candidates and no
                // pick fails. A null sharedParents yields null, which is not equal to true, so
                // REAL is not ready.
                parentOk(sp.fatherSide, s.fatherCandidates, s.pickedFatherId, s.fatherUnsure) &&
                    parentOk(sp.motherSide, s.motherCandidates, s.pickedMotherId, s.motherUnsure)
            } == true
            // 堂表亲：选中共同长辈；或无候选/选了"无共同长辈"时填写亲称。
            SiblingLineage.COUSIN -> when {
                // A chosen shared elder is enough.
                s.middleId != null && !s.middleNone -> true
                // When candidates exist, the user must either pick one or choose "none"; only
                // then, or with no candidates, does the title decide.
                s.middleCandidates.isNotEmpty() && !s.middleNone -> false // 有候选但未选也未显式选"无"
                else -> titleOk(s.titleOnlyText)
            }
            // Title-only sibling links need nothing but a valid title.
            SiblingLineage.TITLE_ONLY -> titleOk(s.titleOnlyText)
        }
    }

    /**
     * Read from the current state on each access rather than observed, and false while saving so a
     * second save cannot start.
     */
    val canSave: Boolean
        get() {
            val s = _ui.value
            return !s.saving && s.otherId != null && s.role != null && lineageReady(s)
        }

    /** 首个缺项的提示文案及其所在步骤（null 表示无缺项）。 */
    fun missingTarget(): Pair<String, Int>? {
        val s = _ui.value
        return when {
            s.otherId == null -> "还差：选择家人" to 0
            s.role == null -> "还差：选择关系" to 1
            !lineageReady(s) -> "还差：完善血缘信息" to 1
            else -> null
        }
    }

    // 父亲一侧要链接的人：多候选时取选中者，单候选时须勾选链接。
    private fun fatherLinkId(s: AddRelationUiState): String? {
        // Only a side marked shared in sharedParents can produce a link.
        if (s.sharedParents?.fatherSide != true) return null
        // With several candidates the pick is required by lineageReady; a single candidate is
        // preselected, so the explicit link flag decides.
        return if (s.fatherCandidates.size > 1) s.pickedFatherId
        else s.pickedFatherId?.takeIf { s.linkFather }
    }

    // 母亲一侧要链接的人：多候选时取选中者，单候选时须勾选链接。
    private fun motherLinkId(s: AddRelationUiState): String? {
        // Same rule as the father side, applied to the mother's fields.
        if (s.sharedParents?.motherSide != true) return null
        return if (s.motherCandidates.size > 1) s.pickedMotherId
        else s.pickedMotherId?.takeIf { s.linkMother }
    }

    /** 算出要写入的关系 spec，以及仅记亲称时的亲称文本。 */
    private fun buildPlan(s: AddRelationUiState): Pair<List<RelationshipSpec>, String?> {
        // Returns an empty plan when person or role is missing.
        val role = s.role ?: return emptyList<RelationshipSpec>() to null
        val otherId = s.otherId ?: return emptyList<RelationshipSpec>() to null
        if (role !in RelativePlan.SIBLING_ROLES) {
            // Non-sibling roles map to exactly one spec from the role, with no title.
            return listOf(role.toRelationshipSpec(otherId, personId)) to null
        }
        return when (s.lineage) {
            null -> emptyList<RelationshipSpec>() to null // canSave 已守，防御兜底
            SiblingLineage.REAL -> {
                // Zero, one or two parent ids, depending on which sides are shared and linked.
                val parentIds = listOfNotNull(fatherLinkId(s), motherLinkId(s))
                RelativePlan.buildSpecs(otherId, personId, role, SiblingLineage.REAL, parentIds) to null
            }
            SiblingLineage.COUSIN -> {
                // A middle id counts only when "none" is not also chosen; without one, the trimmed
                // title is returned to be stored instead.
                val realMid = s.middleId?.takeIf { !s.middleNone }
                RelativePlan.buildSpecs(
                    otherId, personId, role, SiblingLineage.COUSIN,
                    middleId = realMid,
                ) to (if (realMid == null) s.titleOnlyText.trim() else null)
            }
            // No specs are written; only the trimmed title is passed on.
            SiblingLineage.TITLE_ONLY -> emptyList<RelationshipSpec>() to s.titleOnlyText.trim()
        }
    }

    fun save() {
        val s = _ui.value
        // canSave also rejects a save already in progress.
        if (!canSave) return
        val otherId = s.otherId ?: return
        val role = s.role ?: return
        // Setting saving before launching makes canSave false until the result is handled.
        _ui.update { it.copy(saving = true) }
        viewModelScope.launch {
            // The plan is built from the snapshot taken when save was called.
            val (specs, labelOnlyTitle) = buildPlan(s)
            // One snapshot of the current graph is used to detect duplicates.
            val existingRel = repository.observeFamilyGraph().first().relationships
            // Dedup redundant PARENT edges: skip if the same parent->child already exists.
            val filtered = specs.filter { sp ->
                sp.type != RelationshipType.PARENT || existingRel.none { r ->
                    r.type == sp.type && r.sourcePersonId == sp.sourcePersonId && r.targetPersonId == sp.targetPersonId
                }
            }
            // The title is stored against the other person when buildPlan returns one.
            when (val r = repository.addRelationships(filtered, otherId, labelOnlyTitle)) {
                is FamilyResult.Failure -> {
                    // On failure saving ends, the message is shown, and no follow-up question is
                    // asked.
                    _ui.update { it.copy(saving = false, error = r.error.message) }
                    return@launch
                }
                is FamilyResult.Success -> Unit
            }
            var spouse: SpouseAsk? = null
            var children: CommonChildrenAsk? = null
            // Adding a parent may suggest that parent's partner through coParentCandidate.
            if (role == RelationRole.FATHER || role == RelationRole.MOTHER) {
                val cand = repository.coParentCandidate(otherId)
                if (cand != null) spouse = SpouseAsk(otherId, _ui.value.otherName, cand.id, cand.name)
            }
            // Adding a spouse asks which existing children the pair share.
            if (role == RelationRole.HUSBAND || role == RelationRole.WIFE) {
                val list = repository.commonChildCandidates(personId, otherId)
                if (list.isNotEmpty()) children = CommonChildrenAsk(
                    personId,
                    _ui.value.thisName,
                    otherId,
                    _ui.value.otherName,
                    list,
                )
            } else if (spouse == null) {
                // 只涉及一个孩子时，询问是否补全其另一位父/母。
                val childId = specs.mapNotNull { sp ->
                    when (sp.type) {
                        // For a PARENT spec the child is the target, for a CHILD spec the source;
                        // if parent links to X from father and mother both yield X, distinct
                        // leaves one child and the question is asked, while two different children
                        // give null and no question.
                        RelationshipType.PARENT -> sp.targetPersonId
                        RelationshipType.CHILD -> sp.sourcePersonId
                        else -> null
                    }
                }.distinct().singleOrNull()
                if (childId != null) {
                    // The graph is read again after the write, so the new links are included.
                    children = ParentCompletion.ask(repository.observeFamilyGraph().first(), childId)
                }
            }
            // `done` is only true when no follow-up question is pending. Otherwise the confirm
            // and dismiss handlers set it.
            _ui.update {
                it.copy(saving = false,
                    done = spouse == null && children == null,
                    spouseAsk = spouse,
                    commonChildrenAsk = children)
            }
        }
    }

    /** 用户同意后添加夫妻关系，再询问共同子女。 */
    fun confirmSpouse() {
        // No pending spouse question means nothing to confirm.
        val ask = _ui.value.spouseAsk ?: return
        viewModelScope.launch {
            // On failure the spouse question stays open with the error shown.
            when (val r = repository.addRelationship(ask.newPersonId, ask.candidateId, RelationRole.HUSBAND)) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> {
                    val children = repository.commonChildCandidates(ask.newPersonId, ask.candidateId)
                    // With no shared children the flow ends here.
                    if (children.isEmpty()) _ui.update { it.copy(spouseAsk = null, done = true) }
                    else _ui.update {
                        // The candidate is passed first and the new person second.
                        it.copy(spouseAsk = null, commonChildrenAsk = CommonChildrenAsk(
                            ask.candidateId, ask.candidateName,
                            ask.newPersonId, ask.newPersonName,
                            children,
                        ))
                    }
                }
            }
        }
    }

    /**
     * Declining ends the flow without further questions.
     */
    fun dismissSpouseAsk() = _ui.update { it.copy(spouseAsk = null, done = true) }

    /**
     * Flips one child's membership in checkedIds; does nothing when no question is open.
     */
    fun toggleCommonChild(childId: String) = _ui.update { s ->
        s.commonChildrenAsk?.let { a ->
            val ids = if (childId in a.checkedIds) a.checkedIds - childId else a.checkedIds + childId
            s.copy(commonChildrenAsk = a.copy(checkedIds = ids))
        } ?: s
    }

    /**
     * Writes the specs for the checked children only.
     */
    fun confirmCommonChildren() {
        val ask = _ui.value.commonChildrenAsk ?: return
        viewModelScope.launch {
            // On failure the ask stays open with its checked children, so the user can retry.
            // `done` stays unchanged.
            when (val r = repository.addRelationships(ask.checkedSpecs())) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                is FamilyResult.Success -> _ui.update { it.copy(commonChildrenAsk = null, done = true) }
            }
        }
    }

    /**
     * Declining closes the question and ends the flow.
     */
    fun dismissCommonChildren() = _ui.update { it.copy(commonChildrenAsk = null, done = true) }
}
