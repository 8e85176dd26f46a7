/*
 * Builds the graph screen's state and exports the graph as an image. Branch, focus, expansion,
 * scope-label and camera flows are combined with the observed family overview and the edge-label
 * setting. Each change rebuilds the whole layout on Dispatchers.Default through buildState.
 * buildState caches its resolved inputs in lastInputs, which selectBranch, collapseBranches and
 * focusOn read to validate requests. Camera moves are one-shot commands: a target plus a restore
 * flag, made distinct by a bumped sequence number.
 */
package io.github.ixveren.jiarenxia.ui.graph

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.ui.backup.BackupExportFlow
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

/** Drives the graph screen: combines the family overview with the selected branch,
 * focus, expansion and camera state, and exports the graph as an image. */
@HiltViewModel
class GraphViewModel @Inject constructor(
    observeOverview: ObserveFamilyOverview,
    private val engine: KinshipEngine,
    backup: BackupManager,
    private val settings: SettingsRepository,
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * One-shot user message; the view clears it through onMessageShown. It is set by the backup
     * flow callback, by a failed share export and by focusOn when no branch shows the person.
     */
    val message = MutableStateFlow<String?>(null)
    fun onMessageShown() { message.value = null }

    val backupExport = BackupExportFlow(viewModelScope, backup, settings) { message.value = it }

    /** Share/album overlay for image export; null when idle. */
    val exportState = MutableStateFlow<GraphExportState?>(null)

    /**
     * Reads ui.value once at call time, so the export reflects the state as it is now. It does
     * nothing while no model has been built. Any kind other than "album" takes the share path.
     */
    fun exportImage(kind: String, quality: GraphImageRenderer.Quality) {
        val s = ui.value
        val model = s.model ?: return
        viewModelScope.launch(Dispatchers.Default) {
            exportState.value = GraphExportState.Generating
            try {
                val today = LocalDate.now()
                // The self node gets a fixed label instead of its display title. The third flag is
                // true for every living status other than ALIVE.
                val titles = s.byId.mapValues { (_, it) ->
                    GraphImageRenderer.NodeInfo(it.person.name, if (it.person.isSelf) "我" else it.displayTitle,
                        it.person.livingStatus != LivingStatus.ALIVE)
                }
                // The collapsed note is added only when collapsedCount is positive; with 3
                // collapsed persons the legend ends with a phrase containing 3.
                val legend = GraphImageRenderer.LINE_LEGEND +
                    if (model.collapsedCount > 0) "    另有 ${model.collapsedCount} 位家人未展开" else ""
                val title = GraphImageRenderer.titleLine(s.byId[s.selfId]?.person?.name ?: "我", today)
                val edgeLabels = s.showEdgeLabels
                // The system font scale is never reduced below 1: a scale of 0.85 renders at 1.0,
                // while 1.3 stays 1.3.
                val fontScale = context.resources.configuration.fontScale.coerceAtLeast(1f)
                // Suspends until the theme setting emits its current value.
                val style = settings.themeStyle.first()
                val bitmap = GraphImageRenderer.render(model, titles, s.selfId, quality, title, null,
                    edgeLabels, legend, fontScale, style)
                val name = GraphExport.fileName(today)
                if (kind == "album") {
                    // File writes run on the IO dispatcher. A null URI from saveToAlbum is
                    // reported as AlbumFailed rather than thrown.
                    val uri = withContext(Dispatchers.IO) { GraphExport.saveToAlbum(context, bitmap, name) }
                    exportState.value = if (uri != null) GraphExportState.AlbumDone else GraphExportState.AlbumFailed
                } else {
                    val uri = withContext(Dispatchers.IO) { GraphExport.writeCache(context, bitmap, name) }
                    exportState.value = GraphExportState.ShareReady(uri)
                }
            } catch (e: Exception) {
                // On any exception an album export shows the failure overlay. A share export
                // clears the overlay and reports through message instead.
                exportState.value = if (kind == "album") GraphExportState.AlbumFailed else null
                if (kind != "album") message.value = "图片分享失败，请重试"
            }
        }
    }

    fun clearExportState() { exportState.value = null }

    fun setEdgeLabelsEnabled(enabled: Boolean) {
        viewModelScope.launch { settings.setEdgeLabelsEnabled(enabled) }
    }

    private val _branch = MutableStateFlow(GraphBranch.ALL)
    /**
     * Restores a focus id passed through saved state; a blank id counts as no focus.
     */
    private val _focusedId = MutableStateFlow(savedStateHandle.get<String>("focus")?.takeIf { it.isNotBlank() })
    private val _expanded = MutableStateFlow<Set<GraphVisibility.Expand>>(emptySet())
    /** Reveals all family members, kept separate from [_expanded]. */
    private val _expandAll = MutableStateFlow(false)
    /** Label of the current expansion scope; cleared on branch switch and collapse. */
    private val _scopeLabel = MutableStateFlow<String?>(null)

    /** Incremented per camera command so the view can react to each one. */
    private val _cameraSeq = MutableStateFlow(0L)
    /** One-shot camera target consumed by the view. */
    private val _cameraTarget = MutableStateFlow<String?>(null)
    /** True when the camera command restores the view rather than only moving to the target. */
    private val _cameraRestore = MutableStateFlow(false)
    /** Last resolved overview with all and visible generations, used by
     * [selectBranch], [collapseBranches] and [focusOn]. */
    @Volatile
    private var lastInputs: Triple<FamilyOverview, Map<String, Int>, Map<String, Int>>? = null

    /**
     * Flows are grouped into nested combines, with the camera fields packed into CameraCmd. Any
     * single change, including a camera command, reruns buildState. WhileSubscribed(5_000) keeps
     * the upstream running for five seconds after the last collector leaves.
     */
    val ui: StateFlow<GraphUiState> = combine(observeOverview(), _branch, _focusedId) { o, b, f -> Triple(o, b, f) }
        .combine(
            combine(_scopeLabel, _cameraSeq, _cameraTarget, _cameraRestore) { scopeLabel, seq, target, restore ->
                CameraCmd(scopeLabel, seq, target, restore)
            },
        ) { raw, camera -> raw to camera }
        .combine(
            combine(_expanded, _expandAll, settings.edgeLabelsEnabled) { expanded, expandAll, enabled ->
                Triple(expanded, expandAll, enabled)
            },
        ) { (raw, camera), (expanded, expandAll, enabled) ->
            val (overview, branch, focusedId) = raw
            val (scopeLabel, cameraSeq, cameraTarget, cameraRestore) = camera
            buildState(overview, branch, focusedId, expanded, expandAll)
                .copy(showEdgeLabels = enabled, scopeLabel = scopeLabel,
                    cameraSeq = cameraSeq, cameraTarget = cameraTarget, cameraRestore = cameraRestore)
        }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), GraphUiState())

    private fun buildState(
        overview: FamilyOverview?,
        branch: GraphBranch,
        focusedId: String?,
        expanded: Set<GraphVisibility.Expand>,
        expandAll: Boolean,
    ): GraphUiState {
        // Before the overview arrives, the state has no model, so exportImage and focusFamily find
        // nothing to act on.
        if (overview == null) return GraphUiState(false)
        val resolved = GraphFamilyTitles.resolve(overview)
        // Generations are computed from self over the whole graph; persons the engine does not
        // reach are absent from all.
        val all = engine.generations(resolved.graph, resolved.self.person.id)
        // The focused person is hidden by this branch: fall back to the first
        // available branch that shows them, else keep the requested branch.
        val effectiveBranch = if (
            focusedId != null && focusedId !in GraphFamilyScope.visibleIds(resolved, branch)
        ) {
            // Example: the focus is hidden under branch B, and the available branches are A then
            // C, with C showing the person. The first match, C, becomes effectiveBranch; if none
            // matches, B is kept.
            GraphFamilyScope.available(resolved).firstOrNull { focusedId in GraphFamilyScope.visibleIds(resolved, it) } ?: branch
        } else branch
        val visible = GraphFamilyScope.visibleIds(resolved, effectiveBranch)
        val gens = all.filterKeys { it in visible }
        // Written on the Default dispatcher and read by UI-thread methods; @Volatile makes the
        // latest build visible to them.
        lastInputs = Triple(resolved, all, gens)

        val sizer = GraphTextMeasure.sizer
        val base = GraphFamilyLayout.build(resolved, gens, sizer)
        // Counts persons unreachable from self, not those hidden by the branch. With 10 persons
        // and 8 keys in all, collapsedCount is 2.
        val collapsed = resolved.graph.persons.count { it.id !in all.keys }

        val model = base.copy(collapsedCount = collapsed)
        // A focus outside the visible generations is dropped from the state, though _focusedId
        // keeps it.
        val focus = focusedId?.takeIf { it in gens }

        return GraphUiState(
            false,
            model = model,
            byId = resolved.byId,
            selfId = resolved.self.person.id,
            branch = effectiveBranch,
            availableBranches = GraphFamilyScope.available(resolved),
            scopeAnchorId = GraphFamilyScope.anchorOf(resolved, effectiveBranch),
            familyRoots = GraphFamilyScope.familyRoots(resolved, effectiveBranch).filter { it in gens },
            focusedId = focus,
            false,
            connectedTotal = gens.size,
            expandGroups = emptyList(),
        )
    }

    /**
     * The availability check needs a prior build; before one, any branch is accepted. Switching
     * branches resets focus, expansion and the scope label.
     */
    fun selectBranch(branch: GraphBranch) {
        // Tapping an unavailable branch is a no-op.
        lastInputs?.first?.let { if (GraphFamilyScope.anchorOf(it, branch) == null) return }
        _focusedId.value = null
        _expanded.value = emptySet()
        _expandAll.value = false
        _scopeLabel.value = null
        _branch.value = branch
    }

    fun expand(expands: Set<GraphVisibility.Expand>, scopeLabel: String? = null, focusId: String? = null) {
        // Expansions accumulate as a set union; duplicates have no effect.
        _expanded.value = _expanded.value + expands
        // A null label leaves the current scope label in place rather than clearing it.
        scopeLabel?.let { _scopeLabel.value = it }
        if (focusId != null) {
            _cameraRestore.value = false
            _cameraTarget.value = focusId
            _cameraSeq.value = _cameraSeq.value + 1
        }
    }

    /** Moves the camera to a family root while a single branch is shown. */
    fun focusFamily(personId: String) {
        // Relies on the last emitted state, so a root only counts once a rebuild has listed it in
        // familyRoots.
        if (ui.value.branch == GraphBranch.ALL || personId !in ui.value.familyRoots) return
        _cameraRestore.value = true
        _cameraTarget.value = personId
        _cameraSeq.value = _cameraSeq.value + 1
    }
    fun expandAllNow() { _expandAll.value = true; _scopeLabel.value = "全部家人" }
    /**
     * Resets expansion and sends the camera back to self with restore set; the camera command is
     * skipped before the first build.
     */
    fun collapseBranches() {
        _expanded.value = emptySet()
        _expandAll.value = false
        _scopeLabel.value = null
        lastInputs?.first?.self?.person?.id?.let {
            _cameraRestore.value = true
            _cameraTarget.value = it
            _cameraSeq.value = _cameraSeq.value + 1
        }
    }
    /** Focuses [personId] and moves the camera to them. The branch only changes
     * when the person is hidden by the current one. */
    fun focusOn(personId: String) {
        // Membership is checked against the generations of the last build, which may lag behind a
        // branch change not yet rebuilt.
        val (resolved, _, gens) = lastInputs ?: run {
            // No build yet: just focus, no scope change possible.
            _focusedId.value = personId
            return
        }
        if (personId !in gens) {
            // Hidden under the current branch. Switch to the first available branch
            // whose visible set contains this person.
            val targetBranch = GraphFamilyScope.available(resolved).firstOrNull { b ->
                personId in GraphFamilyScope.visibleIds(resolved, b)
            } ?: run {
                // No branch shows this person, so focus, branch and camera stay unchanged and only
                // a message is shown.
                message.value = "这位家人不在当前家庭图范围内，可在家庭页查看资料"
                return
            }
            // Switching here keeps the current expansion and scope label, unlike selectBranch.
            _branch.value = targetBranch
        }
        _focusedId.value = personId
        _cameraRestore.value = false
        _cameraTarget.value = personId
        // The sequence bump makes the camera command a new state even when the target equals the
        // previous one, since StateFlow drops equal values.
        _cameraSeq.value = _cameraSeq.value + 1
    }
}
