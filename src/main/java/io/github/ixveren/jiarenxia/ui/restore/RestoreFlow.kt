/*
 * Drives the restore dialog as a sequence of steps. A chosen URI leads to a password prompt. The
 * password then decrypts and inspects the file in a coroutine. The result either hands a share
 * plan to app events, waits for the user to confirm a backup plan, or resets. The URI, password
 * copy and plan sit in private fields between calls, so onSource must come before submitPassword,
 * and confirm or notMe only act after a backup file was inspected.
 */
package io.github.ixveren.jiarenxia.ui.restore

import android.content.Context
import android.net.Uri
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.backup.BackupException
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.domain.ShareImport
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 家人侠导入入口的状态机。
 */
class RestoreFlow(
    private val scope: CoroutineScope,
    private val backup: BackupManager,
    private val appEvents: AppEvents,
    private val hasLocalData: suspend () -> Boolean,
    private val onMessage: (String) -> Unit,
) {
    /**
     * Exposed read-only as step; only this class moves it between Idle, AskPassword, Working and
     * Confirm.
     */
    private val _step = MutableStateFlow<RestoreStep>(RestoreStep.Idle)
    val step: StateFlow<RestoreStep> = _step

    /** 检测到共享文件。 */
    val shareDetected = MutableStateFlow(false)

    /** 已完成的恢复结果。 */
    val outcome = MutableStateFlow<RestoreOutcome?>(null)

    // 瞬时 secret（不入 Compose state）
    private var pendingUri: Uri? = null
    /**
     * Holds this class's own copy of the password so that clearPending can zero it on any failure
     * path.
     */
    private var pendingPassword: CharArray? = null
    private var pendingPlan: RestorePlan? = null

    fun onSource(uri: Uri?) {
        if (uri == null) return
        pendingUri = uri
        _step.value = RestoreStep.AskPassword
    }

    /**
     * The array is copied, so the caller may wipe pw right after the call. Without a pending URI
     * the flow simply returns to Idle.
     */
    fun submitPassword(pw: CharArray, context: Context) {
        val uri = pendingUri ?: run {
            _step.value = RestoreStep.Idle
            return
        }
        val copy = pw.copyOf()
        pendingPassword = copy
        _step.value = RestoreStep.Working("正在解密…")
        scope.launch {
            try {
                val stream = context.contentResolver.openInputStream(uri)
                if (stream == null) {
                    onMessage("无法读取备份文件")
                    clearPending()
                    _step.value = RestoreStep.Idle
                    return@launch
                }
                stream.use { input ->
                    val bytes = input.readBytes()
                    // The whole file is read into memory and inspected from a byte stream; inspect
                    // yields a Result handled by the two callbacks below.
                    backup.inspect(ByteArrayInputStream(bytes), copy)
                        .onFailure { e ->
                            val msg = (e as? BackupException)?.error?.message ?: "密码错误或文件已损坏"
                            onMessage(msg)
                            clearPending()
                            _step.value = RestoreStep.Idle
                            return@launch
                        }
                        .onSuccess { plan ->
                            when (plan.purpose) {
                                "share" -> {
                                    // Share plans are parked on app events and the local flow
                                    // resets; shareDetected tells the UI to continue with share
                                    // import.
                                    appEvents.pendingSharePlan = plan
                                    clearPending()
                                    _step.value = RestoreStep.Idle
                                    shareDetected.value = true
                                }

                                "backup" -> {
                                    pendingPlan = plan
                                    // The plan is kept for confirm, but the password is no longer
                                    // needed, so it is wiped here rather than waiting for
                                    // clearPending.
                                    pendingPassword?.fill('\u0000')
                                    pendingPassword = null
                                    // hasLocalData is called here, so the Confirm step can warn
                                    // when restoring would overwrite existing local data.
                                    _step.value = RestoreStep.Confirm(
                                        summary = plan.summary,
                                        overwrites = hasLocalData(),
                                    )
                                }

                                else -> {
                                    onMessage("无法识别这个文件，请确认是家人侠的备份或共享文件")
                                    clearPending()
                                    _step.value = RestoreStep.Idle
                                }
                            }
                        }
                }
            } catch (e: Exception) {
                // Exceptions from opening, reading or inspecting the file all end here with one
                // generic message.
                onMessage("备份文件内容无效")
                clearPending()
                _step.value = RestoreStep.Idle
            }
        }
    }

    fun confirm() {
        val plan = pendingPlan ?: run {
            _step.value = RestoreStep.Idle
            return
        }
        _step.value = RestoreStep.Working("正在恢复…")
        scope.launch {
            try {
                backup.restore(plan)
                onMessage("已恢复 ${plan.summary.persons} 位家人")
                // Picks the outcome only from whether the summary names a self person.
                outcome.value = if (plan.summary.selfName != null) RestoreOutcome.RESTORED_WITH_SELF else RestoreOutcome.RESTORED_WITHOUT_SELF
            } catch (e: Exception) {
                onMessage("恢复失败，请重试")
            } finally {
                // Runs on success and on failure, so a failed restore needs the file to be chosen
                // again.
                clearPending()
                _step.value = RestoreStep.Idle
            }
        }
    }

    /**
     * Sends a backup whose self person is someone else into the share-import path. It silently
     * does nothing outside the Confirm step or when no self is named.
     */
    fun notMe() {
        val plan = pendingPlan ?: return
        if (step.value !is RestoreStep.Confirm) return
        if (plan.summary.selfName == null) return
        appEvents.pendingSharePlan = ShareImport.fromBackup(plan)
        clearPending()
        _step.value = RestoreStep.Idle
        shareDetected.value = true
    }

    fun dismiss() {
        clearPending()
        _step.value = RestoreStep.Idle
    }

    /**
     * The password is zeroed before the reference is dropped, so its characters do not stay in
     * memory.
     */
    private fun clearPending() {
        pendingPassword?.fill('\u0000')
        pendingPassword = null
        pendingPlan = null
        pendingUri = null
    }
}
