/*
 * Drives a screen for choosing which family members go into a password-protected share file. It
 * collects the family overview, keeps a private copy of it and its relationship pairs, and shows
 * the pick list, the branch and the selection in `ui`. The flow runs from picking, through an
 * optional disconnected-people check, to setting a password, then working, then a ready file. The
 * password is copied into `pendingPassword` and overwritten once the export ends.
 */
package io.github.ixveren.jiarenxia.ui.share

import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonPickList
import io.github.ixveren.jiarenxia.ui.graph.GraphBranch
import io.github.ixveren.jiarenxia.ui.graph.GraphBranches

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 分享范围选择页 ViewModel：支线预设 → 勾选 → 断图确认 → 设密码 → 共享文件。 */
@HiltViewModel
class ShareScopeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    observeOverview: ObserveFamilyOverview,
    private val backup: BackupManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * The saved "branch" string must match a `GraphBranch` name. A missing or unknown name falls
     * back to ALL instead of throwing.
     */
    private val _ui = MutableStateFlow(
        ShareScopeUiState(
            branch = savedStateHandle.get<String>("branch")
                ?.let { runCatching { GraphBranch.valueOf(it) }.getOrDefault(GraphBranch.ALL) }
                ?: GraphBranch.ALL,
        ),
    )
    val ui: StateFlow<ShareScopeUiState> = _ui

    /**
     * Set by the collector in init. Actions that read it do nothing until the first overview
     * arrives.
     */
    private var overview: FamilyOverview? = null
    /**
     * Each relationship becomes a source-to-target id pair. `next` passes these pairs to the
     * disconnection check.
     */
    private var relPairs: List<Pair<String, String>> = emptyList()
    private var pendingPassword: CharArray? = null

    init {
        viewModelScope.launch {
            observeOverview().collect { ov ->
                overview = ov
                relPairs = ov?.graph?.relationships
                    ?.map { it.sourcePersonId to it.targetPersonId } ?: emptyList()
                // Every emission rebuilds the list and the selection. A null overview clears the
                // list and the selection and resets the self id and name.
                _ui.update { state ->
                    if (ov == null) {
                        state.copy(loading = false, items = emptyList(),
                            selected = emptySet(), selfId = null, selfName = "")
                    } else {
                        val self = ov.self.person.id
                        // A null `selfId` means this is the first overview, so the branch preset
                        // is applied. Later emissions keep the user's picks but drop ids that are
                        // no longer in `byId`. Self is always added back.
                        val selected = if (state.selfId == null) ShareScope.preset(ov, state.branch)
                        else state.selected.filter(ov.byId::containsKey).toSet()
                        state.copy(
                            loading = false,
                            availableBranches = GraphBranches.available(ov),
                            items = PersonPickList.build(ov),
                            selected = selected + self,
                            selfId = self,
                            selfName = ov.self.person.name,
                        )
                    }
                }
            }
        }
    }

    fun selectBranch(branch: GraphBranch) {
        val ov = overview ?: return
        // Switching branch replaces the whole selection with that branch's preset, so manual picks
        // are lost.
        _ui.update { it.copy(branch = branch, selected = ShareScope.preset(ov, branch)) }
    }

    /**
     * The self id is never removed, so self stays selected.
     */
    fun toggle(personId: String) = _ui.update { state ->
        if (personId == state.selfId) state
        else state.copy(selected = if (personId in state.selected) state.selected - personId else state.selected + personId)
    }

    fun next() {
        val state = _ui.value
        val self = state.selfId ?: return
        // An empty result skips the confirmation step and goes straight to setting a password.
        val gone = ShareScope.disconnected(state.selected, relPairs, self)
        _ui.update {
            it.copy(step = if (gone.isEmpty()) ShareScopeStep.SetPassword else ShareScopeStep.Disconnected(gone))
        }
    }

    fun backToPicking() = _ui.update { it.copy(step = ShareScopeStep.Picking) }

    /** 断线确认页「仍然分享」：直接进入设密码。 */
    fun shareAnyway() = _ui.update { it.copy(step = ShareScopeStep.SetPassword) }

    fun dismissPassword() {
        clearPending()
        _ui.update { it.copy(step = ShareScopeStep.Picking) }
    }

    fun submitPassword(pw: CharArray) {
        val state = _ui.value
        val self = state.selfId ?: return
        // The caller's array is copied, so the caller can wipe its own array once this returns.
        pendingPassword = pw.copyOf()
        _ui.update { it.copy(step = ShareScopeStep.Working) }
        viewModelScope.launch {
            val passwordSnapshot = pendingPassword
            try {
                // The directory is wiped on every export, so only the newest share file stays in
                // the cache.
                val dir = File(context.cacheDir, "share").apply { deleteRecursively(); mkdirs() }
                val date = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
                // `full` is true only when every listed person is selected. For example, 5 of 6
                // selected gives false, and the file name gets the extra 部分 segment.
                val full = state.selected.containsAll(state.items.map { it.personId }.toSet())
                val file = File(dir, "家人侠-家人共享-${state.selfName}${if (full) "-" else "-部分-"}$date.jrxb")
                passwordSnapshot?.let {
                    file.outputStream().use { out ->
                        backup.exportShare(out, it, self, state.selected)
                    }
                }
                _ui.update { it.copy(step = ShareScopeStep.Ready(file)) }
            } catch (_: Exception) {
                // A failure returns to picking, and the message stays set until onMessageShown
                // clears it.
                _ui.update { it.copy(step = ShareScopeStep.Picking, message = "生成共享文件失败，请重试") }
            } finally {
                // This runs after both success and failure, so the copied password never outlives
                // the export.
                passwordSnapshot?.fill(' ')
                pendingPassword = null
            }
        }
    }

    /**
     * Returns to picking. The exported file stays in the cache until the next export clears the
     * directory.
     */
    fun shareSent() = _ui.update { it.copy(step = ShareScopeStep.Picking) }

    fun onMessageShown() = _ui.update { it.copy(message = null) }

    private fun clearPending() {
        pendingPassword?.fill(' ')
        pendingPassword = null
    }
}
