package io.github.ixveren.jiarenxia.ui.mine

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedSecureTextField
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.ui.backup.BackupExportStep
import io.github.ixveren.jiarenxia.ui.backup.CreateBackupDocument
import io.github.ixveren.jiarenxia.ui.restore.RestoreOutcome
import io.github.ixveren.jiarenxia.ui.restore.RestoreConfirmDialog
import io.github.ixveren.jiarenxia.ui.restore.RestoreStep
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 数据管理：加密备份到文件、从文件恢复、清空全部数据、恢复演示数据；
 * 测试工具开启时（关于页版本号连点 7 次）另有快速存档、读档、导入演示家庭、立即检查提醒。
 */
@Composable
fun DataScreen(
    onBack: () -> Unit,
    onRestored: (RestoreOutcome) -> Unit,
    onShareDetected: () -> Unit,
    onCleared: () -> Unit,
    onDemoReset: () -> Unit,
    viewModel: MineViewModel = hiltViewModel(),
    quick: QuickSnapshotViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val exportStep by viewModel.backupExport.step.collectAsStateWithLifecycle()
    val restore = viewModel.restore
    val restoreStep by restore.step.collectAsStateWithLifecycle()
    val outcome by restore.outcome.collectAsStateWithLifecycle()
    val shareDetected by restore.shareDetected.collectAsStateWithLifecycle()
    val demoResetDone by viewModel.demoResetDone.collectAsStateWithLifecycle()
    val toolsOn by quick.testToolsEnabled.collectAsStateWithLifecycle()
    val quickMessage by quick.message.collectAsStateWithLifecycle()
    val quickOutcome by quick.outcome.collectAsStateWithLifecycle()
    val quickCleared by quick.cleared.collectAsStateWithLifecycle()
    val listOpen by quick.listOpen.collectAsStateWithLifecycle()
    val snapshots by quick.snapshots.collectAsStateWithLifecycle()
    val pendingRestore by quick.pendingRestore.collectAsStateWithLifecycle()
    val busy by quick.busy.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    var askClear by remember { mutableStateOf(false) }
    var askDemoReset by remember { mutableStateOf(false) }

    val exportTarget = rememberLauncherForActivityResult(CreateBackupDocument()) { uri ->
        viewModel.backupExport.onTarget(uri, context)
    }
    val restoreSource = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        restore.onSource(uri)
    }

    LaunchedEffect(ui.message) {
        val m = ui.message ?: return@LaunchedEffect
        snackbar.showSnackbar(m)
        viewModel.onMessageShown()
    }
    LaunchedEffect(quickMessage) {
        val m = quickMessage ?: return@LaunchedEffect
        snackbar.showSnackbar(m)
        quick.onMessageShown()
    }
    // 选好密码后打开系统「新建文件」选择器。
    LaunchedEffect(exportStep) {
        if (exportStep == BackupExportStep.PickExportTarget) {
            exportTarget.launch("家人侠-备份-" + SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date()) + ".jrxb")
        }
    }
    LaunchedEffect(outcome) {
        val o = outcome ?: return@LaunchedEffect
        restore.outcome.value = null
        onRestored(o)
    }
    LaunchedEffect(shareDetected) {
        if (!shareDetected) return@LaunchedEffect
        restore.shareDetected.value = false
        onShareDetected()
    }
    LaunchedEffect(quickOutcome) {
        val o = quickOutcome ?: return@LaunchedEffect
        quick.onOutcomeConsumed()
        onRestored(o)
    }
    LaunchedEffect(ui.cleared, quickCleared) {
        if (ui.cleared || quickCleared) onCleared()
    }
    LaunchedEffect(demoResetDone) {
        if (!demoResetDone) return@LaunchedEffect
        viewModel.onDemoResetDone()
        onDemoReset()
    }

    Scaffold(topBar = { SettingsBar("数据管理", onBack) }, snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            val last = ui.lastBackupAt?.let {
                "上次备份：" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(it))
            } ?: "还没有备份过"
            Item("备份到文件", "用密码加密，存到你选的位置 · $last") { viewModel.backupExport.start() }
            Item("从备份恢复", "选择 .jrxb 备份文件，会覆盖本机资料") { restoreSource.launch(arrayOf("*/*")) }
            Item("恢复演示数据", "重新载入演示家庭（${viewModel.demoDisplayName}）") { askDemoReset = true }
            Item("清空全部数据", "删除所有家人、提醒与设置，回到欢迎页") { askClear = true }
            (exportStep as? BackupExportStep.Working)?.let { Text(it.label, Modifier.padding(16.dp)) }
            (restoreStep as? RestoreStep.Working)?.let { Text(it.label, Modifier.padding(16.dp)) }

            if (toolsOn) {
                Text("测试工具", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
                Item("快速存档", "把当前资料存一份到本机") { quick.save() }
                Item("读档", "从快速存档里选一份复原") { quick.openList() }
                Item("导入演示家庭", "载入内置的演示家庭") { quick.importDemoFamily(context) }
                Item("清空数据（保留存档）", "清空全部数据，快速存档留着") { quick.clearDataKeepSnapshots() }
                Item("立即检查提醒", "马上跑一次提醒检查") { viewModel.debugCheckReminders() }
                if (busy) Text("处理中…", Modifier.padding(16.dp))
            }
        }
    }

    when (exportStep) {
        BackupExportStep.SetPassword -> {
            val pw = rememberTextFieldState()
            val pw2 = rememberTextFieldState()
            AlertDialog(
                onDismissRequest = viewModel.backupExport::dismiss,
                title = { Text("设置备份密码") },
                text = {
                    Column {
                        Text("恢复时要用这个密码，请记牢。")
                        PasswordField(pw, "密码")
                        PasswordField(pw2, "再输一次")
                        if (pw2.text.isNotEmpty() && "${pw.text}" != "${pw2.text}") Text("两次输入不一致", color = MaterialTheme.colorScheme.error)
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = { viewModel.backupExport.submitPassword(pw.text.toString().toCharArray()) },
                        enabled = pw.text.isNotEmpty() && "${pw.text}" == "${pw2.text}",
                    ) { Text("下一步") }
                },
                dismissButton = { TextButton(onClick = viewModel.backupExport::dismiss) { Text("取消") } },
            )
        }
        else -> Unit
    }

    when (val s = restoreStep) {
        RestoreStep.AskPassword -> {
            val pw = rememberTextFieldState()
            AlertDialog(
                onDismissRequest = restore::dismiss,
                title = { Text("输入备份密码") },
                text = { PasswordField(pw, "密码") },
                confirmButton = {
                    TextButton(onClick = { restore.submitPassword(pw.text.toString().toCharArray(), context) }) { Text("解密") }
                },
                dismissButton = { TextButton(onClick = restore::dismiss) { Text("取消") } },
            )
        }
        is RestoreStep.Confirm -> RestoreConfirmDialog(s, restore)
        else -> Unit
    }

    if (askClear) {
        AlertDialog(
            onDismissRequest = { askClear = false },
            title = { Text("清空全部数据？") },
            text = { Text("所有家人、提醒、设置和快速存档都会删除，无法撤销。") },
            confirmButton = {
                TextButton(onClick = { askClear = false; viewModel.clearAllData() }) { Text("清空") }
            },
            dismissButton = { TextButton(onClick = { askClear = false }) { Text("取消") } },
        )
    }
    if (askDemoReset) {
        AlertDialog(
            onDismissRequest = { askDemoReset = false },
            title = { Text("恢复演示数据？") },
            text = { Text("本机资料会换成演示家庭（${viewModel.demoDisplayName}）。") },
            confirmButton = {
                TextButton(onClick = { askDemoReset = false; viewModel.resetDemoData() }) { Text("恢复") }
            },
            dismissButton = { TextButton(onClick = { askDemoReset = false }) { Text("取消") } },
        )
    }

    if (listOpen) {
        AlertDialog(
            onDismissRequest = quick::dismissList,
            title = { Text("快速存档") },
            text = {
                Column {
                    if (snapshots.isEmpty()) Text("还没有快速存档")
                    snapshots.forEach { snap ->
                        Text(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(snap.createdAt)) +
                                " · ${snap.persons} 人",
                            Modifier.fillMaxWidth().clickable { quick.askRestore(snap) }.padding(vertical = 10.dp),
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = quick::refresh) { Text("刷新") } },
            dismissButton = { TextButton(onClick = quick::dismissList) { Text("关闭") } },
        )
    }
    pendingRestore?.let { snap ->
        AlertDialog(
            onDismissRequest = quick::dismissList,
            title = { Text("读这份存档？") },
            text = { Text("本机资料会换成这份存档（${snap.persons} 人）。") },
            confirmButton = { TextButton(onClick = quick::confirmRestore) { Text("读档") } },
            dismissButton = { TextButton(onClick = quick::dismissList) { Text("取消") } },
        )
    }
}

@Composable
private fun Item(title: String, sub: String, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(sub, style = MaterialTheme.typography.bodySmall)
    }
}

/** 状态式密码框：旧式（String 值）输入框放在对话框里时，Robolectric 下界面始终等不到空闲。 */
@Composable
private fun PasswordField(state: TextFieldState, label: String) {
    OutlinedSecureTextField(state = state, label = { Text(label) })
}
