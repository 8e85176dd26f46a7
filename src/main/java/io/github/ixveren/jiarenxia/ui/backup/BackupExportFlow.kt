/*
 * Drives a backup export as a state machine published through step: start asks for a password,
 * submitPassword keeps a copy and asks for a target, and onTarget writes the encrypted backup in
 * scope, then returns to Idle. Results go out through onMessage, and the held password is wiped
 * when the flow ends or is dismissed.
 */
package io.github.ixveren.jiarenxia.ui.backup

import android.content.Context
import android.net.Uri

import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class BackupExportFlow(
    private val scope: CoroutineScope,
    private val backup: BackupManager,
    private val settings: SettingsRepository,
    private val onMessage: (String) -> Unit,
) {
    private val _step = MutableStateFlow<BackupExportStep>(BackupExportStep.Idle)
    val step: StateFlow<BackupExportStep> = _step

    /**
     * Held only between submitPassword and onTarget; null when no export is pending.
     */
    private var pendingPassword: CharArray? = null

    fun start() {
        _step.value = BackupExportStep.SetPassword
    }

    fun submitPassword(pw: CharArray) {
        // Copied so the caller can wipe its own array without affecting the export.
        pendingPassword = pw.copyOf()
        _step.value = BackupExportStep.PickExportTarget
    }

    fun onTarget(uri: Uri?, context: Context) {
        // onTarget without a stored password, such as a repeated call after clearing, just resets
        // to Idle.
        val pw = pendingPassword ?: run { _step.value = BackupExportStep.Idle; return }
        if (uri == null) {
            clearPending()
            _step.value = BackupExportStep.Idle
            return
        }
        _step.value = BackupExportStep.Working("正在加密备份…")
        scope.launch {
            try {
                // openOutputStream may give null; that case reports failure, and the return still
                // runs finally.
                context.contentResolver.openOutputStream(uri).use { out ->
                    if (out == null) { onMessage("备份失败，请重试"); return@launch }
                    val s = backup.export(out, pw)
                    // Recording the backup time is best effort; the backup itself already succeeded.
                    runCatching { settings.setLastBackupAt(System.currentTimeMillis()) }
                    onMessage("已备份 ${s.persons} 位家人")
                }
            } catch (_: Exception) {
                onMessage("备份失败，请重试")
            } finally {
                clearPending()
                _step.value = BackupExportStep.Idle
            }
        }
    }

    fun dismiss() {
        clearPending()
        _step.value = BackupExportStep.Idle
    }

    private fun clearPending() {
        // Overwrites the characters before dropping the reference.
        pendingPassword?.fill('\u00A0')
        pendingPassword = null
    }
}
