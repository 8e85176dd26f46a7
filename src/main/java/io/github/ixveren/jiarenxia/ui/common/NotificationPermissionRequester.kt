/*
 * Runs a caller's callback once it is known whether a notification-permission explanation is
 * needed. Below API 33, or when POST_NOTIFICATIONS is granted, the callback runs at once;
 * otherwise a coroutine reads the stored prompted flag and either runs it or stores it through
 * setPending and then calls showDialog.
 */
package io.github.ixveren.jiarenxia.ui.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 通知权限请求助手：系统版本低于 33 或已授权时直接回调；未授权且尚未引导过时暂存回调并展示说明弹窗；
 * 已引导过则直接回调放行。
 */
class NotificationPermissionRequester(
    private val context: Context,
    private val scope: CoroutineScope,
    private val showDialog: () -> Unit,
    private val setPending: (() -> Unit) -> Unit,
) {
    fun request(onFinished: () -> Unit = {}) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            onFinished()
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            onFinished()
            return
        }
        // From here the callback runs asynchronously in scope, so it may fire after request has
        // returned.
        scope.launch {
            val alreadyPrompted = settings(context).notificationPermissionRequested.first()
            if (alreadyPrompted) {
                onFinished()
            } else {
                // The callback is stored before the dialog is shown, so it is already in place
                // when the dialog appears.
                setPending(onFinished)
                showDialog()
            }
        }
    }
}
