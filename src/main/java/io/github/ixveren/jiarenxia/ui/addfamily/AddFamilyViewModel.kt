/*
 * Turns the observed family overview into the quick-add entries shown on the add-family screen.
 * AddFamilyViewModel maps each overview emission through buildQuickEntries and exposes the result
 * as a StateFlow that starts in the loading state. buildQuickEntries reads the self person, the
 * relationship list and the byId map. It finds self's parents and spouse, then appends entries in
 * a fixed order: direct relatives, grandparents, the spouse's parents, the entries built by
 * moreEntry, and a closing catch-all entry. Each entry has one resolved anchor, a list of
 * candidate anchors, or is disabled with a hint naming the relative to add first.
 */
package io.github.ixveren.jiarenxia.ui.addfamily

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonOverview
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class AddFamilyViewModel @Inject constructor(observeOverview: ObserveFamilyOverview) : ViewModel() {

    /**
     * A null overview still ends loading, with an empty entry list.
     */
    val uiState: StateFlow<AddFamilyUiState> = observeOverview()
        .map { overview ->
            if (overview == null) {
                AddFamilyUiState(loading = false)
            } else {
                AddFamilyUiState(loading = false, entries = buildQuickEntries(overview))
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(stopTimeoutMillis = 5_000),
            initialValue = AddFamilyUiState(),
        )
}

/** 根据当前家庭成员与关系构建快捷添加亲属的入口列表。 */
internal fun buildQuickEntries(overview: FamilyOverview): List<QuickEntry> {
    val self = overview.self.person
    val rels = overview.graph.relationships
    val byId = overview.byId

    // In a PARENT link the source is the parent and the target is the child. Ids missing from byId
    // are dropped.
    val parents = rels.filter { it.type == RelationshipType.PARENT && it.targetPersonId == self.id }
        .mapNotNull { byId[it.sourcePersonId]?.person }
    // A parent whose gender is neither MALE nor FEMALE lands in neither list, so it counts as
    // neither father nor mother below.
    val fathers = parents.filter { it.gender == Gender.MALE }
    val mothers = parents.filter { it.gender == Gender.FEMALE }
    // A SPOUSE link may point either way, so the id on the far side from self is taken. With
    // several spouses only the first in relationship-list order is used, and none gives null.
    val spouse = rels.filter {
        it.type == RelationshipType.SPOUSE && (it.sourcePersonId == self.id || it.targetPersonId == self.id)
    }.let { rs -> rs.map { if (it.sourcePersonId == self.id) it.targetPersonId else it.sourcePersonId } }
        .mapNotNull { byId[it]?.person }
        .firstOrNull()

    // Entries are returned in the order they are appended here.
    val entries = mutableListOf<QuickEntry>()

    // 祖父母入口：以尚未补全双亲的父/母为锚点；无父/母时提示先添加
    fun grandparentPair(label: String, anchors: List<Person>, missingParentHint: String, missingParentRole: RelationRole) {
        // With no father or mother to anchor on, a disabled entry is added whose hint points at
        // adding that parent to self.
        if (anchors.isEmpty()) {
            entries += QuickEntry(
                label = label,
                enabled = false,
                missingHintMessage = missingParentHint,
                missingHintRoles = listOf(missingParentRole),
                missingHintAnchorId = self.id,
            )
            return
        }
        // Anchors that already have both a male and a female parent are dropped. If every anchor
        // has both, no grandparent entry is added at all.
        val withBothParents = anchors.filter { a -> hasParentOf(rels, byId, a.id, Gender.MALE) && hasParentOf(rels, byId, a.id, Gender.FEMALE) }.toSet()
        val eligible = anchors.filter { it !in withBothParents }
        if (eligible.isEmpty()) return
        // Missing roles come only from the first eligible anchor. For example, with two eligible
        // fathers where the first lacks only a mother, the entry offers just MOTHER for both
        // candidates.
        val first = eligible.first()
        val missingRoles = buildList {
            if (!hasParentOf(rels, byId, first.id, Gender.MALE)) add(RelationRole.FATHER)
            if (!hasParentOf(rels, byId, first.id, Gender.FEMALE)) add(RelationRole.MOTHER)
        }
        entries += QuickEntry(
            label = label,
            resolvedAnchorId = eligible.singleOrNull()?.id ?: "",
            candidateAnchorIds = if (eligible.size > 1) eligible.map { it.id } else emptyList(),
            missingRoles = missingRoles,
        )
    }

    // The father, mother and spouse entries appear only while none is recorded.
    if (fathers.isEmpty()) {
        entries += QuickEntry(
            label = "父亲",
            resolvedAnchorId = self.id,
            missingRoles = listOf(RelationRole.FATHER),
        )
    }
    if (mothers.isEmpty()) {
        entries += QuickEntry(
            label = "母亲",
            resolvedAnchorId = self.id,
            missingRoles = listOf(RelationRole.MOTHER),
        )
    }
    if (spouse == null) {
        entries += QuickEntry(
            label = "配偶",
            resolvedAnchorId = self.id,
            missingRoles = listOf(RelationRole.HUSBAND, RelationRole.WIFE),
        )
    }
    // The children and sibling entries are always added, because self can have more than one of
    // each.
    entries += QuickEntry(
        label = "子女",
        resolvedAnchorId = self.id,
        missingRoles = listOf(RelationRole.SON, RelationRole.DAUGHTER),
    )
    entries += QuickEntry(
        label = "兄弟姐妹",
        resolvedAnchorId = self.id,
        missingRoles = listOf(RelationRole.ELDER_BROTHER, RelationRole.YOUNGER_BROTHER, RelationRole.ELDER_SISTER, RelationRole.YOUNGER_SISTER, RelationRole.BROTHER, RelationRole.SISTER),
    )
    grandparentPair("爷爷奶奶", fathers, "请先添加父亲", RelationRole.FATHER)
    grandparentPair("姥爷姥姥", mothers, "请先添加母亲", RelationRole.MOTHER)

    // The label depends on both genders. Self MALE with spouse FEMALE picks the first label, and
    // self FEMALE with spouse MALE the second. A null spouse, or any other gender pair, gets the
    // neutral label.
    val spouseLabel = when {
        self.gender == Gender.MALE && spouse?.gender == Gender.FEMALE -> "岳父岳母"
        self.gender == Gender.FEMALE && spouse?.gender == Gender.MALE -> "公公婆婆"
        else -> "配偶的父母"
    }
    if (spouse == null) {
        entries += QuickEntry(
            label = spouseLabel,
            enabled = false,
            missingHintMessage = "请先添加配偶",
            missingHintRoles = listOf(RelationRole.HUSBAND, RelationRole.WIFE),
            missingHintAnchorId = self.id,
        )
    } else {
        // Only the spouse's parents that are still missing are offered. If both exist, no entry is
        // added.
        val missingSpouseParents = buildList {
            if (!hasParentOf(rels, byId, spouse.id, Gender.MALE)) add(RelationRole.FATHER)
            if (!hasParentOf(rels, byId, spouse.id, Gender.FEMALE)) add(RelationRole.MOTHER)
        }
        if (missingSpouseParents.isNotEmpty()) {
            entries += QuickEntry(
                label = spouseLabel,
                resolvedAnchorId = spouse.id,
                missingRoles = missingSpouseParents,
            )
        }
    }

    val siblingRoles = listOf(RelationRole.ELDER_BROTHER, RelationRole.YOUNGER_BROTHER, RelationRole.ELDER_SISTER, RelationRole.YOUNGER_SISTER, RelationRole.BROTHER, RelationRole.SISTER)
    val childRoles = listOf(RelationRole.SON, RelationRole.DAUGHTER)

    entries.moreEntry("伯叔姑", fathers.map { it.id }, siblingRoles, "请先添加父亲", hintRoles = listOf(RelationRole.FATHER), hintAnchorId = self.id)
    entries.moreEntry("舅舅姨妈", mothers.map { it.id }, siblingRoles, "请先添加母亲", hintRoles = listOf(RelationRole.MOTHER), hintAnchorId = self.id)
    // These anchors come from each person's computed relationship path, not from rels. PARENT then
    // SIBLING selects people reached as a parent's sibling. No hint roles or anchor are passed, so
    // they stay empty.
    entries.moreEntry("堂表兄弟姐妹", idsAtPath(byId, self, listOf(RelationshipType.PARENT, RelationshipType.SIBLING)), childRoles, "请先添加伯叔姑或舅舅姨妈")
    entries.moreEntry("侄子外甥", idsAtPath(byId, self, listOf(RelationshipType.SIBLING)), childRoles, "请先添加兄弟姐妹", hintRoles = siblingRoles, hintAnchorId = self.id)
    // In-laws and grandchildren share the same anchors, self's children, but offer different
    // roles.
    entries.moreEntry("儿媳女婿", idsAtPath(byId, self, listOf(RelationshipType.CHILD)), listOf(RelationRole.HUSBAND, RelationRole.WIFE), "请先添加子女", hintRoles = childRoles, hintAnchorId = self.id)
    entries.moreEntry("孙辈", idsAtPath(byId, self, listOf(RelationshipType.CHILD)), childRoles, "请先添加子女", hintRoles = childRoles, hintAnchorId = self.id)
    entries.moreEntry("祖辈的兄弟姐妹", idsAtPath(byId, self, listOf(RelationshipType.PARENT, RelationshipType.PARENT)), siblingRoles, "请先添加爷爷奶奶或姥爷姥姥")
    entries.moreEntry("父母的堂表亲", idsAtPath(byId, self, listOf(RelationshipType.PARENT, RelationshipType.PARENT, RelationshipType.SIBLING)), childRoles, "请先添加祖辈的兄弟姐妹")
    entries.moreEntry("配偶的兄弟姐妹", idsAtPath(byId, self, listOf(RelationshipType.SPOUSE)), siblingRoles, "请先添加配偶", hintRoles = listOf(RelationRole.HUSBAND, RelationRole.WIFE), hintAnchorId = self.id)
    // The hint depends on whether a spouse exists. With a spouse, it asks for the spouse's parents
    // anchored on the spouse; without one, it asks for a spouse anchored on self.
    entries.moreEntry(
        "配偶的叔伯姑姨",
        idsAtPath(byId, self, listOf(RelationshipType.SPOUSE, RelationshipType.PARENT)),
        siblingRoles,
        hint = if (spouse != null) "请先添加配偶的父母" else "请先添加配偶",
        hintRoles = if (spouse != null) listOf(RelationRole.FATHER, RelationRole.MOTHER) else listOf(RelationRole.HUSBAND, RelationRole.WIFE),
        hintAnchorId = spouse?.id ?: self.id,
    )

    // The catch-all entry is always last. It has no anchor, offers every RelationRole, and is
    // flagged with isOtherAnchor.
    entries += QuickEntry(
        label = "其他亲属",
        resolvedAnchorId = "",
        candidateAnchorIds = emptyList(),
        missingRoles = RelationRole.entries.toList(),
        isOtherAnchor = true,
    )

    return entries
}

/**
 * True when some PARENT link targets personId and its source person in byId has the given gender.
 * A parent absent from byId does not count.
 */
private fun hasParentOf(
    rels: List<Relationship>,
    byId: Map<String, PersonOverview>,
    personId: String,
    gender: Gender,
): Boolean = rels.any {
    it.type == RelationshipType.PARENT && it.targetPersonId == personId &&
        byId[it.sourcePersonId]?.person?.gender == gender
}

/**
 * Returns every person except self whose relationship path from self has exactly these step types
 * in this order. The order follows byId's key iteration, and getValue cannot fail because each key
 * comes from the same map.
 */
private fun idsAtPath(
    byId: Map<String, PersonOverview>,
    self: Person,
    path: List<RelationshipType>,
): List<String> = byId.keys
    .filter { it != self.id }
    .filter { byId.getValue(it).result.relationshipPath.map { s -> s.type } == path }

private fun MutableList<QuickEntry>.moreEntry(
    label: String,
    ids: List<String>,
    roles: List<RelationRole>,
    hint: String,
    hintRoles: List<RelationRole> = emptyList(),
    hintAnchorId: String = "",
) {
    // An empty ids list gives a disabled entry carrying the hint. The defaults leave hintRoles
    // empty and hintAnchorId an empty string when a caller omits them.
    if (ids.isEmpty()) {
        this += QuickEntry(
            label = label,
            enabled = false,
            isMore = true,
            missingHintMessage = hint,
            missingHintRoles = hintRoles,
            missingHintAnchorId = hintAnchorId,
        )
    } else {
        // As with grandparentPair, a single id becomes the resolved anchor. Several ids leave the
        // anchor empty and are all listed as candidates.
        this += QuickEntry(
            label = label,
            resolvedAnchorId = ids.singleOrNull() ?: "",
            candidateAnchorIds = if (ids.size > 1) ids else emptyList(),
            missingRoles = roles,
            isMore = true,
        )
    }
}
