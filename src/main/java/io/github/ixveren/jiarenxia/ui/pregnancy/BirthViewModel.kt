/*
 * Drives the birth-recording screen: it reads the pregnancy id and append flag from saved state,
 * then rebuilds the mother, her spouse and the candidate list each time the family overview or the
 * linked-baby ids emit. Baby drafts the user has typed survive these rebuilds. Edits reach a draft
 * through its integer key. Picking an existing person turns a draft into a reference to that
 * person. submit converts complete drafts into BirthBaby values for
 * PregnancyRepository.recordBirth; on success it builds the done summary and kinship lines, both
 * taken from a fresh read of the family after the write.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.BirthBaby
import io.github.ixveren.jiarenxia.data.BirthResult
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.PregnancyRepository
import io.github.ixveren.jiarenxia.domain.FamilyOrdering
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Lists "title · name" lines for living relatives as seen from [observerId], core family first. */
fun babyKinLines(
    graph: FamilyGraph,
    observerId: String,
    engine: KinshipEngine = KinshipEngine(),
    limit: Int = 8,
): List<String> {
    // Resolves every person's kinship against the observer in one pass. getValue below throws
    // NoSuchElementException for any person the engine left without an entry.
    val results = engine.resolveAll(graph, observerId)
    val all = graph.persons.associate {
        it.id to PersonOverview(it, results.getValue(it.id))
    }
    // Drops the observer and the deceased only, so people with any other living status stay in the
    // list. The picker at 127 is stricter and keeps only ALIVE people.
    val rest = all.values.filter { it.person.id != observerId && it.person.livingStatus != LivingStatus.DECEASED }
    // People with a coreGroup come first, in FamilyOrdering.core order, and the full map is passed
    // for lookups. The rest follow in FamilyOrdering.others order. UNRELATED and SELF are removed
    // before take, so limit counts only lines that are kept: with 12 kept relatives and limit 8,
    // the first 8 in this order are returned.
    return (FamilyOrdering.core(rest.filter { it.result.coreGroup != null }, all) +
        FamilyOrdering.others(rest.filter { it.result.coreGroup == null }))
        .filter { it.result.kind != KinshipKind.UNRELATED && it.result.kind != KinshipKind.SELF }
        .take(limit)
        .map { "${it.result.displayTitle} · ${it.person.name}" }
}

/**
 * 记录分娩：通过 [PregnancyRepository.recordBirth] 写入。候选列表过滤掉已关联的宝宝、
 * 本次怀孕已有的宝宝、自己与孕妇本人。
 */
@HiltViewModel
class BirthViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val pregnancyRepository: PregnancyRepository,
    private val familyRepository: FamilyRepository,
    private val observeOverview: ObserveFamilyOverview,
    private val engine: KinshipEngine,
) : ViewModel() {

    /**
     * Throws IllegalStateException if the route did not supply pregnancyId.
     */
    private val pregnancyId: String = checkNotNull(savedStateHandle["pregnancyId"])
    private val append: Boolean = savedStateHandle["append"] ?: false

    private val _ui = MutableStateFlow(BirthUiState(append = append))
    val ui: StateFlow<BirthUiState> = _ui

    /**
     * Only ever increases and is never reused. With drafts 0 and 1, removing 0 and then adding a
     * draft gives key 2, so keys never collide.
     */
    private var nextKey = 0
    private fun newDraft() = BirthBabyDraft(key = nextKey++, birthDate = LocalDate.now())

    init {
        viewModelScope.launch {
            // Re-runs the whole body whenever either flow emits. Any exception thrown by get is
            // treated the same as a missing pregnancy.
            combine(observeOverview(), pregnancyRepository.observeLinkedBabyIds()) { overview, linked ->
                overview to linked
            }.collect { (overview, linked) ->
                if (overview == null) {
                    // A null overview ends loading without an error and without seeding a draft.
                    _ui.update { it.copy(loading = false) }
                    return@collect
                }
                val preg = runCatching { pregnancyRepository.get(pregnancyId) }.getOrNull()
                if (preg == null) {
                    _ui.update { it.copy(loading = false, error = "孕期记录不存在") }
                    return@collect
                }
                val mom = overview.byId[preg.personId]
                // Takes the first SPOUSE relationship in list order, with the mother at either
                // end, and returns the person at the other end. Any further spouses are ignored.
                val spouse = overview.graph.relationships
                    .firstOrNull { r ->
                        r.type == RelationshipType.SPOUSE &&
                            (r.sourcePersonId == preg.personId || r.targetPersonId == preg.personId)
                    }
                    ?.let { r ->
                        if (r.sourcePersonId == preg.personId) r.targetPersonId else r.sourcePersonId
                    }

                // Her existing children are used only to sort them to the top of the picker.
                val existingChildIds = overview.graph.relationships
                    .filter { it.type == RelationshipType.PARENT && it.sourcePersonId == preg.personId }
                    .map { it.targetPersonId }
                    .toSet()
                val exclude = linked + preg.babyIds
                // Because false sorts before true, existing children come first, and each group is
                // then ordered by displayTitle.
                val items = overview.byId.values
                    .filter { it.person.livingStatus == LivingStatus.ALIVE }
                    .filter { !it.person.isSelf && it.person.id != preg.personId }
                    .filter { it.person.id !in exclude }
                    .sortedWith(
                        compareBy<PersonOverview> { it.person.id !in existingChildIds }
                            .thenBy { it.displayTitle },
                    )
                    .map { o ->
                        PersonPickItem(
                            personId = o.person.id,
                            name = o.person.name,
                            label = pickLabel(o),
                            overview = o,
                        )
                    }

                // A single draft is seeded only when there are no drafts and nothing has been
                // submitted. Later emissions keep the user's drafts, but if the user has removed
                // every draft, the next emission adds one back. spouseIsFather is true only when a
                // spouse was found and is MALE; with no spouse, null == MALE gives false.
                _ui.update { s ->
                    s.copy(
                        loading = false,
                        momId = preg.personId,
                        momName = mom?.person?.name.orEmpty(),
                        spouseId = spouse,
                        spouseLabel = spouse?.let { sid -> overview.byId[sid]?.let(::pickLabel) },
                        spouseIsFather = spouse?.let { sid -> overview.byId[sid]?.person?.gender } == Gender.MALE,
                        pickerItems = items,
                        babies = if (s.babies.isEmpty() && s.done == null) listOf(newDraft()) else s.babies,
                    )
                }
            }
        }
    }

    /**
     * Shows the bare name for self, for unrelated people and when the title equals the name.
     * Otherwise it gives "name（title）" with full-width brackets, which buildDone strips again with
     * substringBefore.
     */
    private fun pickLabel(o: PersonOverview): String {
        val title = o.displayTitle
        val bare = title == o.person.name || o.result.kind == KinshipKind.UNRELATED
        return if (bare || o.person.isSelf) o.person.name else "${o.person.name}（$title）"
    }

    fun addBaby() {
        // Caps the list at 3 drafts. removeBaby has no lower limit.
        if (_ui.value.babies.size >= 3) return
        _ui.update { it.copy(babies = it.babies + newDraft()) }
    }

    fun removeBaby(key: Int) {
        _ui.update { it.copy(babies = it.babies.filterNot { b -> b.key == key }) }
    }

    /**
     * Changes only isNew; existingId and existingLabel from an earlier pick are left in place.
     */
    fun setNew(key: Int, isNew: Boolean) {
        _ui.update {
            it.copy(babies = it.babies.map { b -> if (b.key == key) b.copy(isNew = isNew) else b })
        }
    }

    fun updateName(key: Int, name: String) = update(key) { it.copy(name = name) }

    fun updateGender(key: Int, gender: Gender?) = update(key) { it.copy(gender = gender) }

    fun updateDate(key: Int, date: LocalDate) = update(key) { it.copy(birthDate = date) }

    fun updateMinute(key: Int, minute: Int?) = update(key) { it.copy(birthMinute = minute) }

    /**
     * An unknown key leaves the list unchanged.
     */
    private fun update(key: Int, f: (BirthBabyDraft) -> BirthBabyDraft) {
        _ui.update { s -> s.copy(babies = s.babies.map { b -> if (b.key == key) f(b) else b }) }
    }

    fun openPicker(key: Int) {
        _ui.update { it.copy(pickingKey = key) }
    }

    fun dismissPicker() {
        _ui.update { it.copy(pickingKey = null) }
    }

    fun onPicked(item: PersonPickItem) {
        // Does nothing when no picker is open.
        val key = _ui.value.pickingKey ?: return
        // Uses the first SOLAR birthday. hasSolar is true even for an incomplete date, but
        // solarDate is set only when the date is complete. A solar birthday with no year therefore
        // sets hasSolar and keeps the draft's own date.
        val solar = item.overview?.birthdays
            ?.firstOrNull { it.calendar == CalendarType.SOLAR }
        val hasSolar = solar != null
        val solarDate = solar?.date
            ?.takeIf { it.isComplete }
            ?.let { d -> LocalDate.of(d.year!!, d.month, d.day) }
        // Closes the picker and turns the draft into a reference to the chosen person.
        _ui.update { s ->
            s.copy(
                pickingKey = null,
                babies = s.babies.map { b ->
                    if (b.key != key) b
                    else b.copy(
                        isNew = false,
                        existingId = item.personId,
                        existingLabel = item.label,
                        existingHasSolar = hasSolar,
                        birthDate = solarDate ?: b.birthDate,
                    )
                },
            )
        }
    }

    fun toggleSpouse() {
        _ui.update { it.copy(spouseChecked = !it.spouseChecked) }
    }

    fun submit() {
        val st = _ui.value
        // Blocks double submission and resubmission once done is set.
        if (st.submitting || st.done != null || st.babies.isEmpty()) return
        if (!st.babies.all { it.complete }) return
        val domain = st.babies.map { b ->
            if (b.isNew) {
                // checkNotNull throws IllegalStateException if a new draft has no gender.
                BirthBaby.New(
                    name = b.name.trim(),
                    gender = checkNotNull(b.gender),
                    birthDate = b.birthDate,
                    birthMinute = b.birthMinute,
                )
            } else {
                // Sends a null date when the person already has a solar birthday on record, and
                // the draft date otherwise.
                BirthBaby.Existing(
                    personId = checkNotNull(b.existingId),
                    birthDate = if (b.existingHasSolar) null else b.birthDate,
                    birthMinute = b.birthMinute,
                )
            }
        }
        // Sends the spouse only when the box is ticked; it stays null if no spouse was found.
        val spouse = if (st.spouseChecked) st.spouseId else null
        // Works from the snapshot st, so edits made while submitting are not sent.
        viewModelScope.launch {
            _ui.update { it.copy(submitting = true, error = null) }
            when (val r = pregnancyRepository.recordBirth(pregnancyId, domain, spouse, append, LocalDate.now())) {
                is FamilyResult.Failure -> _ui.update { it.copy(submitting = false, error = r.error.message) }
                is FamilyResult.Success -> {
                    // buildDone reads names from the same pre-submit snapshot.
                    val (babies, kin) = buildDone(st, r.value)
                    _ui.update {
                        it.copy(
                            submitting = false,
                            done = babies,
                            kinLines = kin,
                            checklistId = r.value.checklistId,
                        )
                    }
                }
            }
        }
    }

    private suspend fun buildDone(
        st: BirthUiState,
        res: BirthResult,
    ): Pair<List<DoneBaby>, List<String>> {
        // A null overview yields an empty list rather than null. done is still non-null, so submit
        // stays blocked.
        val overview = observeOverview().first() ?: return emptyList<DoneBaby>() to emptyList()
        val babies = st.babies.mapIndexed { i, b ->
            val pid = res.babyIds.getOrElse(i) { "" }
            val name = if (b.isNew) b.name.trim()
            else (b.existingLabel ?: "").substringBefore("（")
            // The title is dropped when it equals the name or the person is unrelated, the same
            // rule pickLabel uses.
            DoneBaby(
                name = name,
                title = overview.byId[pid]
                    ?.displayTitle
                    ?.takeIf { it != overview.byId[pid]?.person?.name && overview.byId[pid]?.result?.kind != KinshipKind.UNRELATED },
                birthDate = b.birthDate,
                birthMinute = b.birthMinute,
            )
        }
        // Kinship lines are seen from the first recorded baby; with no ids, there are none.
        val observer = res.babyIds.firstOrNull()
            ?: return babies to emptyList()
        // Reads the graph again after the write, so the new babies are in it.
        val graph = familyRepository.observeFamilyGraph().first()
        val kin = babyKinLines(graph, observer)
        return babies to kin
    }

    /**
     * Called once the screen has shown the error, so the message is not shown again.
     */
    fun onErrorShown() {
        _ui.update { it.copy(error = null) }
    }
}
