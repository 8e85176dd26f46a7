/*
 * Shows the welcome screen, which offers either starting a new profile or restoring from a backup.
 * The restore flow lives in the view model's restore object. Picking a file feeds onSource, and
 * the current step drives both the in-page progress text and the password and confirm dialogs. The
 * outcome and shareDetected values are each consumed once and turned into navigation callbacks.
 * Messages from the view model become snackbars, shown one at a time.
 */
package io.github.ixveren.jiarenxia.ui.welcome

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.ui.restore.RestoreOutcome
import io.github.ixveren.jiarenxia.ui.restore.RestoreConfirmDialog
import io.github.ixveren.jiarenxia.ui.restore.RestoreStep
import kotlinx.coroutines.flow.filterNotNull

/**
 * 欢迎页：新建档案，或从备份文件恢复（选文件 → 输密码 → 确认）。
 */
@Composable
fun WelcomeScreen(
    onStart: () -> Unit,
    onRestored: (RestoreOutcome) -> Unit,
    onShareDetected: () -> Unit,
    viewModel: WelcomeViewModel = hiltViewModel(),
) {
    val restore = viewModel.restore
    val context = LocalContext.current
    val step by restore.step.collectAsStateWithLifecycle()
    val outcome by restore.outcome.collectAsStateWithLifecycle()
    val shareDetected by restore.shareDetected.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // OpenDocument gives null when the user backs out, and that null is passed to onSource
    // unchanged.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        restore.onSource(uri)
    }

    // 逐条收消息：清空消息不会打断正在显示的 Snackbar。
    LaunchedEffect(viewModel) {
        // filterNotNull skips the cleared value. Because showSnackbar suspends inside collect, a
        // later message waits until the current one is gone.
        viewModel.message.filterNotNull().collect { m ->
            viewModel.onMessageShown()
            snackbar.showSnackbar(m)
        }
    }
    // One-shot: outcome is reset to null before onRestored, so the effect that reruns on that null
    // returns early and the same outcome is never delivered twice.
    LaunchedEffect(outcome) {
        val o = outcome ?: return@LaunchedEffect
        restore.outcome.value = null
        onRestored(o)
    }
    // Same one-shot pattern: the flag is set back to false first, then onShareDetected is called.
    LaunchedEffect(shareDetected) {
        if (!shareDetected) return@LaunchedEffect
        restore.shareDetected.value = false
        onShareDetected()
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("欢迎", style = MaterialTheme.typography.headlineMedium)
            Text("先建自己的档案，再慢慢添上家人。换了手机也可以从备份恢复。")
            Button(onClick = onStart) { Text("新建档案") }
            // Any MIME type is allowed, so the picker does not filter backup files by type.
            OutlinedButton(onClick = { picker.launch(arrayOf("*/*")) }) { Text("从备份恢复") }
            (step as? RestoreStep.Working)?.let { Text(it.label) }
        }
    }

    // Dialogs follow the restore step; every other step shows none.
    when (val s = step) {
        RestoreStep.AskPassword -> {
            // Remembered inside this branch, so the typed password is dropped when the step leaves
            // AskPassword and starts empty the next time. It is handed over as a CharArray
            // together with the context.
            var pw by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = restore::dismiss,
                title = { Text("输入备份密码") },
                text = {
                    OutlinedTextField(
                        value = pw,
                        onValueChange = { pw = it },
                        label = { Text("密码") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                    )
                },
                confirmButton = {
                    TextButton(onClick = { restore.submitPassword(pw.toCharArray(), context) }) { Text("解密") }
                },
                dismissButton = { TextButton(onClick = restore::dismiss) { Text("取消") } },
            )
        }
        is RestoreStep.Confirm -> RestoreConfirmDialog(s, restore)
        else -> Unit
    }
}
