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
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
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

/**
 * 页面用的请求助手及其说明弹窗。弹窗的答复（去开启 / 暂不）记为已引导，之后不再问；
 * 「去开启」再弹系统的 POST_NOTIFICATIONS 授权。两种答复都在结束后执行暂存的回调。
 */
@Composable
fun rememberNotificationPermissionRequester(): NotificationPermissionRequester {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var showDialog by remember { mutableStateOf(false) }
    var pending by remember { mutableStateOf<(() -> Unit)?>(null) }
    fun answered() {
        showDialog = false
        scope.launch { settings(context).setNotificationPermissionRequested(true) }
    }
    fun finish() {
        pending?.invoke()
        pending = null
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { finish() }
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { answered(); finish() },
            title = { Text("开启通知") },
            text = { Text("生日、纪念日、待办和吃药提醒都靠通知送到，开启后到日子才能提醒你。") },
            confirmButton = {
                TextButton(onClick = {
                    answered()
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }) { Text("去开启") }
            },
            dismissButton = { TextButton(onClick = { answered(); finish() }) { Text("暂不") } },
        )
    }
    return remember { NotificationPermissionRequester(context, scope, { showDialog = true }, { pending = it }) }
}
