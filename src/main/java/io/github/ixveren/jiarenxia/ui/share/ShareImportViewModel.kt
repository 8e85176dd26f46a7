/*
 * Drives the screen that imports a shared family file. The plan arrives in one of two ways: it is
 * handed over through AppEvents, or it is read from the navigation uri and decrypted with a
 * password. The user then picks who they are in the plan. From the CONFIRM stage there are three
 * routes. The first is a quick spouse merge that refreshMerge pre-judges. The second is a whole
 * replace import that walks through adopt-parent, co-parent, preview and replace questions. The
 * third is a MERGE stage where FamilyMerge.plan is rerun after every user edit. Private fields
 * keep the question progress and the merge session outside the UI state, so resetPipeline must run
 * whenever the chosen person changes.
 */
package io.github.ixveren.jiarenxia.ui.share

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.data.backup.importFamilyMerge
import io.github.ixveren.jiarenxia.data.backup.localFamilySide
import io.github.ixveren.jiarenxia.data.backup.localMergeSnapshot
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.PersonAliasEntity
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.domain.ShareImport
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge
import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.UUID
import javax.inject.Inject

/**
 * Hilt supplies the dependencies, and the SavedStateHandle carries the "uri" navigation argument
 * used to open the file.
 */
@HiltViewModel
class ShareImportViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backup: BackupManager,
    private val db: AppDatabase,
    private val appEvents: AppEvents,
    private val engine: KinshipEngine,
    private val lunar: LunarCalendar,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * When the argument is absent, uri is null, open() returns at once and init reports the
     * no-file error unless a plan was handed over.
     */
    private val uriString: String? = savedStateHandle.get<String>("uri")
    private val uri: Uri? = uriString?.let(Uri::parse)

    private val _ui = MutableStateFlow(ShareImportUiState())
    val ui = _ui

    /** 确认阶段的追问进度，不进 UI state。 */
    private var adoptHandled = false
    /**
     * Parent ids the user accepted in the adopt and co-parent questions; withAdoptedParents uses
     * them for the preview and importShare uses them for the real write.
     */
    private var adoptIds: List<String> = emptyList()

    /** 共同家长是否已问过。 */
    private var coParentHandled = false

    /** 换本人时选的锚点（对方家谱里的人）。 */
    private var newSelfAnchor: String? = null

    /** 换本人时相对锚点的角色。 */
    private var newSelfRole: RelationRole? = null

    init {
        // Whatever route is taken, hasExisting and localSelfId are only filled after the
        // handed-over plan has been presented, so present and refreshMerge read the local self
        // through getSelf themselves.
        viewModelScope.launch {
            // 应用内跳转时计划由 AppEvents 直接递过来；否则走 uri 打开。
            val passed = appEvents.pendingSharePlan
            if (passed != null) {
                // Cleared right after reading so the same handed-over plan is presented only once.
                appEvents.pendingSharePlan = null
                present(passed)
            } else if (uri == null) {
                _ui.update { it.copy(error = "没有可导入的文件") }
            }
            val persons = db.personDao().getAll()
            // localSelfId is the first person flagged isSelf, or null when there is none; both
            // openNewSelf and enterMerge depend on it through canMerge.
            _ui.update { it.copy(hasExisting = persons.isNotEmpty(), localSelfId = persons.firstOrNull { p -> p.isSelf }?.id) }
        }
    }

    /** 本机本人也在包里（同 id 同性别）就预选他。 */
    private suspend fun present(p: RestorePlan) {
        val self = db.personDao().getSelf()
        // The match needs both id and gender, for example local self "a" female preselects package
        // person "a" female but not "a" male; with no local self nothing is preselected.
        val preselect = self?.let { mine -> p.persons.firstOrNull { it.id == mine.id && it.gender == mine.gender }?.id }
        _ui.update {
            it.copy(
                stage = ShareImportUiState.Stage.CONFIRM, plan = p,
                candidates = ShareImport.candidates(p, engine, lunar),
                selectedId = preselect,
            )
        }
        // 进来就预判一次能否自动合并
        refreshMerge()
    }

    fun open(password: CharArray) {
        val u = uri ?: return
        viewModelScope.launch {
            // The whole file is read into memory first so inspect can work on a
            // ByteArrayInputStream; an exception or a null stream both leave bytes null and show
            // the open-failed message.
            val bytes = runCatching { uriContextOpen(u)?.use { it.readBytes() } }.getOrNull()
            if (bytes == null) {
                _ui.update { it.copy(error = "打不开这个文件") }
                return@launch
            }
            // The password goes to inspect as a CharArray, and its Result is handled by the two
            // callbacks below.
            val r = backup.inspect(ByteArrayInputStream(bytes), password)
            r.onSuccess { p ->
                if (p.purpose != "share") {
                    _ui.update { it.copy(error = "这是备份文件，请到“从备份恢复”导入") }
                } else present(p)
            }
            // Every inspect failure gets the same message, whether the password is wrong or the
            // data is damaged.
            r.onFailure { _ui.update { it.copy(error = "密码不对或文件已损坏") } }
        }
    }

    @Throws(FileNotFoundException::class)
    private fun uriContextOpen(u: Uri): InputStream? = context.contentResolver.openInputStream(u)

    fun select(id: String) {
        // Dropping importPlan discards any new-self variant, so importPlan() falls back to the
        // original plan.
        _ui.update { it.copy(importPlan = null, selectedId = id) }
        // Clearing anchor and role means the co-parent question is not asked for an ordinary pick.
        newSelfAnchor = null; newSelfRole = null
        resetPipeline()
        viewModelScope.launch { refreshMerge() }
    }

    /** 自动合并的判定结果；null 表示不能并。 */
    private var spouseMergePlan: SpouseMerge.MergePlan? = null

    /** 预判能否按分享者自动合并；包里没有分享者就不动。 */
    private suspend fun refreshMerge() {
        // Without a plan or a sharedBy value this returns early and leaves canMerge and the counts
        // as they were.
        val p = _ui.value.plan ?: return
        val sharedBy = p.sharedBy ?: return
        val self = db.personDao().getSelf()
        // With no local self, mp stays null, so canMerge is published as false.
        val mp = if (self == null) null else ShareImport.spouseMergePlan(
            backup.localMergeSnapshot(), backup.mergeSnapshotOf(p),
            sharedBy, self.id, _ui.value.selectedId,
        )
        // The full plan is kept here for confirmMerge; the UI only receives its counts and merged
        // names.
        spouseMergePlan = mp
        _ui.update { it.copy(
            canMerge = mp != null, mergeNewCount = mp?.newPersons?.size ?: 0, mergedNames = mp?.mergedNames ?: emptyList(),
        ) }
    }

    fun askMerge() { _ui.update { it.copy(showMergeConfirm = true) } }
    fun dismissMerge() { _ui.update { it.copy(showMergeConfirm = false) } }

    fun confirmMerge() {
        // Only usable after refreshMerge produced a plan.
        val mp = spouseMergePlan ?: return
        // The busy guard stops a second tap from starting a second import.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, showMergeConfirm = false) }
        viewModelScope.launch {
            try {
                backup.importMerge(mp)
                // The done name is looked up in the original plan by the selected id, and it is
                // empty when not found.
                val name = _ui.value.plan?.persons?.firstOrNull { it.id == _ui.value.selectedId }?.name.orEmpty()
                _ui.update { it.copy(busy = false, done = true, doneName = name) }
            } catch (e: Exception) { _ui.update { it.copy(busy = false, error = "导入失败，请重试") } }
        }
    }

    /** "我是这里的谁"开始。 */
    fun openNewSelf() {
        // Without local data or a local self there is nothing to merge into, so only the new-self
        // dialog opens.
        if (!canMerge()) { _ui.update { it.copy(showNewSelf = true) }; return }
        viewModelScope.launch {
            val p = _ui.value.plan ?: return@launch
            val selfId = _ui.value.localSelfId ?: return@launch
            // 包里已有本机的人（同 id 同性别，或已记下的别名）就直接进合并
            val known = db.personAliasDao().getAll()
            val localPersons = db.personDao().getAll()
            val localIds = localPersons.mapTo(HashSet()) { it.id }
            val localById = localPersons.associateBy { it.id }
            // A remote person counts as overlap when a local person has the same id and gender, or
            // when a stored alias maps that remote id to a local id that still exists.
            val overlap = p.persons.any { rp ->
                val lp = localById[rp.id]
                (lp != null && lp.gender == rp.gender) ||
                    known.any { a -> a.remotePersonId == rp.id && a.localPersonId in localIds }
            }
            // Overlap lets FamilyMerge start from the known aliases alone, without user anchors.
            if (overlap) { launchMerge(emptyMap(), selectedRemoteId = null); return@launch }
            // Otherwise the local pick list is built on Dispatchers.Default and the bridge dialog
            // is shown, so the user can relate themselves to someone in the package.
            val (items, genders) = withContext(Dispatchers.Default) { localPickItems(backup.localFamilySide(), selfId) }
            _ui.update { it.copy(showBridge = true, mergeLocalItems = items, mergeLocalGenders = genders) }
        }
    }

    fun dismissNewSelf() { _ui.update { it.copy(showNewSelf = false) } }

    fun confirmNewSelf(name: String, anchorId: String, role: RelationRole) {
        val p = _ui.value.plan ?: return
        // An invalid anchor or role is ignored silently, and the dialog stays open.
        if (ShareImport.newSelfError(p, anchorId, role) != null) return
        // A fresh id for the new self; selectedId is set to it so every later step targets this
        // person.
        val newId = UUID.randomUUID().toString()
        newSelfAnchor = anchorId; newSelfRole = role
        resetPipeline()
        _ui.update { it.copy(showNewSelf = false,
            importPlan = ShareImport.withNewSelf(p, name, anchorId, role, newId, System.currentTimeMillis()), selectedId = newId) }
        viewModelScope.launch { refreshMerge() }
    }

    /** 换人后确认阶段的追问重新来。 */
    private fun resetPipeline() {
        // Clearing these flags makes the adopt and co-parent questions come up again for the new
        // choice.
        adoptHandled = false; coParentHandled = false; adoptIds = emptyList()
    }

    /**
     * The question order is adopt parents (at most once), then co-parent, then preview; each
     * question returns here through its answer method.
     */
    fun confirmImport() {
        val p = importPlan() ?: return
        val id = _ui.value.selectedId ?: return
        if (_ui.value.busy) return
        if (!adoptHandled) {
            // A non-null result is a pair of the sibling id and the parent ids that could be
            // adopted.
            val q = ShareImport.adoptableParents(p, id)
            if (q != null) {
                // Marked handled before the answer arrives so the next confirmImport does not ask
                // again.
                adoptHandled = true
                _ui.update { it.copy(adoptSiblingId = q.first, adoptParentIds = q.second,
                    adoptSiblingName = p.persons.firstOrNull { sp -> sp.id == q.first }?.name.orEmpty()) }
                return
            }
        }
        askCoParentOrPreview()
    }

    fun answerAdopt(sameParents: Boolean) {
        // Answering no leaves adoptIds as it was, which is empty after a reset.
        if (sameParents) adoptIds = _ui.value.adoptParentIds
        _ui.update { it.copy(adoptSiblingId = null, adoptParentIds = emptyList(), adoptSiblingName = "") }
        askCoParentOrPreview()
    }

    private fun askCoParentOrPreview() {
        // 只有换过本人（confirmNewSelf）才追问另一位家长
        val anchor = newSelfAnchor; val role = newSelfRole
        // The co-parent question depends on newSelfAnchor and newSelfRole, so it only comes after
        // confirmNewSelf.
        if (!coParentHandled && anchor != null && role != null) {
            val p = importPlan() ?: return
            val sp = ShareImport.coParentFor(p, anchor, role)
            if (sp != null) {
                coParentHandled = true
                _ui.update { it.copy(coParentId = sp,
                    coParentName = p.persons.firstOrNull { s -> s.id == sp }?.name.orEmpty(),
                    coParentRole = if (p.persons.firstOrNull { s -> s.id == sp }?.gender == Gender.MALE) "父亲" else "母亲") }
                return
            }
        }
        showPreview()
    }

    fun answerCoParent(yes: Boolean) {
        val coParentId = _ui.value.coParentId
        // The co-parent is appended, so it is adopted together with any parents accepted in the
        // adopt question.
        if (yes && coParentId != null) adoptIds = adoptIds + coParentId
        _ui.update { it.copy(coParentId = null) }
        showPreview()
    }

    private fun showPreview() {
        val p = importPlan() ?: return; val id = _ui.value.selectedId ?: return
        _ui.update { it.copy(busy = true) }
        viewModelScope.launch {
            // The preview is computed on a copy of the plan with the adopted parents added, seen
            // from the selected person, on the Default dispatcher while busy is set.
            val preview = withContext(Dispatchers.Default) { ShareImport.perspectivePreview(ShareImport.withAdoptedParents(p, id, adoptIds), id, engine, lunar) }
            _ui.update { it.copy(busy = false, preview = preview) }
        }
    }

    fun confirmPreview() {
        _ui.update { it.copy(preview = null) }
        // Existing local data needs an explicit replace confirmation, while an empty database
        // imports straight away.
        if (_ui.value.hasExisting) _ui.update { it.copy(confirmReplace = true) } else doImport()
    }

    fun cancelPreview() {
        // Cancelling resets the questions so the next confirmImport asks them all again.
        _ui.update { it.copy(preview = null) }; resetPipeline()
    }

    fun answerReplace(ok: Boolean) {
        _ui.update { it.copy(confirmReplace = false) }
        if (ok) doImport()
    }

    private fun doImport() {
        val p = importPlan() ?: return; val id = _ui.value.selectedId ?: return
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                // importShare receives the plan without the adopted parents applied, with adoptIds
                // passed alongside it.
                backup.importShare(p, id, adoptIds)
                _ui.update { it.copy(busy = false, done = true, doneName = p.persons.first { s -> s.id == id }.name) }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = "导入失败，请重试") }
            }
        }
    }

    // ── 关联同步 ──────────────────

    private fun canMerge() = _ui.value.hasExisting && _ui.value.localSelfId != null

    /**
     * Anchors the selected remote person to the local self; because selectedRemoteId is non-null,
     * hasConfirmed becomes true in launchMerge.
     */
    fun enterMerge() {
        if (!canMerge()) return
        val selfId = _ui.value.localSelfId ?: return
        val sel = _ui.value.selectedId ?: return
        viewModelScope.launch { launchMerge(mapOf(sel to selfId), selectedRemoteId = sel) }
    }

    /**
     * A single pairing that the user picked by hand, with no selected remote id.
     */
    fun confirmAnchorPick(remoteId: String, localId: String) {
        viewModelScope.launch { launchMerge(mapOf(remoteId to localId), selectedRemoteId = null) }
    }

    /**
     * No anchors, only a Bridge that relates the local self to a remote person by the given role.
     */
    fun confirmBridge(anchorId: String, role: RelationRole) {
        viewModelScope.launch { launchMerge(emptyMap(), FamilyMerge.Bridge(anchorId, role), null) }
    }

    fun dismissAnchorPick() { _ui.update { it.copy(showBridge = false) } }

    // 合并会话状态
    private var mergeKnownMap: Map<String, String> = emptyMap()
    /**
     * Session fields are set by launchMerge and read by every recomputeMerge; the manual, approved
     * and takeRemote edits are cleared whenever a new session starts.
     */
    private var mergeLocalSide: FamilyMerge.Side? = null
    private var mergeBaseAnchors: Map<String, String> = emptyMap()
    private var mergeBridge: FamilyMerge.Bridge? = null
    private var mergeSelfId: String = ""
    private var mergeSelectedRemoteId: String? = null
    /**
     * Linked collections keep the order in which the user made the edits.
     */
    private val mergeManual = LinkedHashMap<String, String>()
    private val mergeApproved = LinkedHashSet<String>()
    private val mergeTakeRemote = LinkedHashSet<FamilyMerge.ConflictKey>()
    /** Bumped on every recompute; only the latest one may publish its result. */
    private var mergeGen = 0

    /**
     * Requires a plan, a local self and no work in progress; a failure while loading the session
     * shows the merge-failed message.
     */
    private suspend fun launchMerge(anchors: Map<String, String>, bridge: FamilyMerge.Bridge? = null, selectedRemoteId: String?) {
        if (_ui.value.plan == null) return
        val selfId = _ui.value.localSelfId ?: return
        if (_ui.value.busy) return
        _ui.update { it.copy(showBridge = false, busy = true) }
        try {
            mergeLocalSide = backup.localFamilySide()
            val aliases = db.personAliasDao().getAll()
            // Alias rows become a remote-to-local map; with duplicate remote ids, associate keeps
            // the last one.
            mergeKnownMap = aliases.associate { it.remotePersonId to it.localPersonId }
            mergeBaseAnchors = anchors; mergeManual.clear(); mergeApproved.clear(); mergeTakeRemote.clear()
            mergeBridge = bridge; mergeSelfId = selfId; mergeSelectedRemoteId = selectedRemoteId
            // The pick list is reused when openNewSelf has already built it.
            if (_ui.value.mergeLocalItems.isEmpty()) {
                val (items, genders) = withContext(Dispatchers.Default) {
                    // mergeLocalSide was assigned at the start of this try block.
                    localPickItems(mergeLocalSide!!, selfId)
                }
                _ui.update { it.copy(mergeLocalItems = items, mergeLocalGenders = genders) }
            }
            // hasConfirmed is true only when the merge was entered from enterMerge.
            _ui.update { it.copy(stage = ShareImportUiState.Stage.MERGE, hasConfirmed = selectedRemoteId != null) }
            recomputeMerge()
        } catch (e: Exception) { _ui.update { it.copy(busy = false, error = "合并失败，请重试") } }
    }

    /** 每次用户动作后全量重算。 */
    private suspend fun recomputeMerge() {
        val p = _ui.value.plan ?: return; val local = mergeLocalSide ?: return
        _ui.update { it.copy(busy = true) }
        // Each call takes a new generation; if toggles start generations 5 and 6, generation 5
        // finishes after mergeGen became 6 and returns without publishing, and busy is cleared by
        // the later run.
        val gen = ++mergeGen
        // Manual picks override base anchors for the same remote id, because map plus keeps the
        // right-hand value.
        val anchors = mergeBaseAnchors + mergeManual
        // Snapshots are taken so edits made during the computation do not change its inputs.
        val approved = mergeApproved.toSet()
        val takeRemote = mergeTakeRemote.toSet()
        try {
            val result = withContext(Dispatchers.Default) {
                FamilyMerge.plan(FamilyMerge.Request(
                    local, backup.mergeSideOf(p), mergeSelfId, anchors, mergeKnownMap,
                    approved, takeRemote, mergeBridge,
                ))
            }
            if (gen != mergeGen) return
            when (result) {
                is FamilyMerge.Result.Reject -> _ui.update {
                    it.copy(stage = ShareImportUiState.Stage.CONFIRM, busy = false, mergePlan = null,
                        error = result.reason)
                }
                is FamilyMerge.Result.Ok -> {
                    val titles = withContext(Dispatchers.Default) { newPersonTitles(result.plan) }
                    // Checked again because computing the titles suspended and a newer run may
                    // have started.
                    if (gen != mergeGen) return
                    // Manual picks are mapped to local names for display; an unknown local id
                    // gives an empty name.
                    val manual = mergeManual.mapValues { (_, lid) ->
                        local.persons.firstOrNull { it.id == lid }?.name.orEmpty()
                    }
                    _ui.update { it.copy(busy = false, mergePlan = result.plan, newPersonTitles = titles,
                        manualPicks = manual,
                        mergeNewAliases = result.plan.mapping.count { (s, l) -> s != l && mergeKnownMap[s] != l }) }
                }
            }
        } catch (e: Exception) { _ui.update { it.copy(busy = false, error = "合并失败，请重试") } }
    }

    /**
     * Titles are resolved by the kinship engine relative to selfId over the local graph; the
     * second value maps each id to its gender.
     */
    private suspend fun localPickItems(side: FamilyMerge.Side, selfId: String): Pair<List<PersonPickItem>, Map<String, Gender>> {
        val g = ShareImport.graphOf(side.persons, side.relationships, side.dates, lunar)
        val kinship = engine.resolveAll(g, selfId)
        return side.persons.map { p ->
            val k = kinship[p.id]
            // Self gets its own label, unresolved or unrelated people get no title, and everyone
            // else gets the standard title.
            val title = when {
                p.id == selfId -> "我"
                k == null || k.kind == KinshipKind.UNRELATED -> null
                else -> k.standardTitle
            }
            val infoText = listOfNotNull(title, if (p.livingStatus == LivingStatus.DECEASED) "已故" else null).joinToString(" · ")
            // The label is the name followed by the title and deceased mark joined by " · " in
            // full-width parentheses, or the bare name when both are missing.
            PersonPickItem(p.id, p.name, "${p.name}${if (infoText.isNotEmpty()) "（$infoText）" else ""}")
        } to side.persons.associate { it.id to it.gender }
    }

    /** 新增家人在合并后的称谓。 */
    private suspend fun newPersonTitles(plan: FamilyMerge.Plan): Map<String, String> {
        if (plan.newPersons.isEmpty()) return emptyMap()
        val local = mergeLocalSide ?: return emptyMap()
        // New persons are placed into the local graph so their titles are computed relative to the
        // local self.
        val g = ShareImport.graphOf(local.persons + plan.newPersons,
            local.relationships + plan.newRelationships, local.dates + plan.newDates, lunar)
        val kinship = engine.resolveAll(g, mergeSelfId)
        return plan.newPersons.associate { p ->
            val k = kinship[p.id]
            // Unresolved or unrelated new persons get a placeholder title instead of none.
            val title = if (k != null && k.kind != KinshipKind.UNRELATED) k.standardTitle else "暂无称谓"
            p.id to (title + if (p.livingStatus == LivingStatus.DECEASED) "（已故）" else "")
        }
    }

    /**
     * remove returns false when the id was absent, so the same call both approves and un-approves.
     */
    fun toggleCandidate(remoteId: String) { if (!mergeApproved.remove(remoteId)) mergeApproved += remoteId; viewModelScope.launch { recomputeMerge() } }
    fun chooseConflict(key: FamilyMerge.ConflictKey, remote: Boolean) {
        if (remote) mergeTakeRemote += key else mergeTakeRemote -= key
        viewModelScope.launch { recomputeMerge() }
    }
    /**
     * A manual pick overrides any base anchor for that remote id in the next recompute.
     */
    fun pickAsLocal(remoteId: String, localId: String) { mergeManual[remoteId] = localId; viewModelScope.launch { recomputeMerge() } }
    fun unpickAsLocal(remoteId: String) { mergeManual -= remoteId; viewModelScope.launch { recomputeMerge() } }

    fun confirmMergeImport() {
        val p = _ui.value.mergePlan ?: return
        if (_ui.value.busy) return
        // Nothing is written when the plan adds nothing and no new alias would be recorded.
        if (!p.hasWrites() && _ui.value.mergeNewAliases <= 0) return
        _ui.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                // The callback stores the same new aliases that mergeNewAliases counted, with the
                // same filter against mergeKnownMap.
                backup.importFamilyMerge(p, _ui.value.plan?.avatars.orEmpty()) {
                    // 记下这次新认出的同一人
                    db.personAliasDao().upsertAll(
                        p.mapping.filter { (remote, local) -> remote != local && mergeKnownMap[remote] != local }
                            .map { (remote, local) -> PersonAliasEntity(remotePersonId = remote, localPersonId = local, createdAt = System.currentTimeMillis()) }
                    )
                }
                val toast = if (p.newPersons.isNotEmpty()) "已合并：新增 ${p.newPersons.size} 位家人" else "已合并"
                // The toast is posted to the main executor so it is shown on the main thread.
                ContextCompat.getMainExecutor(context).execute { Toast.makeText(context, toast, Toast.LENGTH_SHORT).show() }
                _ui.update { it.copy(busy = false, done = true, doneName = "") }
            } catch (e: Exception) { _ui.update { it.copy(busy = false, error = "合并失败，请重试") } }
        }
    }

    /**
     * Marks the flow done without writing anything.
     */
    fun finishMerge() { _ui.update { it.copy(done = true, doneName = "") } }

    fun exitMerge() {
        // Session fields stay set here; the next launchMerge resets them.
        _ui.update { it.copy(stage = ShareImportUiState.Stage.CONFIRM, mergePlan = null) }
    }

    /** 放弃合并，改走整体替换导入。 */
    fun mergeReplace() {
        // Returns to CONFIRM and starts the replace question flow for the current selection.
        exitMerge()
        confirmImport()
    }

    /** 错误提示显示过后清掉。 */
    fun onErrorShown() { _ui.update { it.copy(error = null) } }

    /** 真正要导入的 plan——换过本人就是换人后的那份。 */
    private fun importPlan(): RestorePlan? = _ui.value.importPlan ?: _ui.value.plan

}
