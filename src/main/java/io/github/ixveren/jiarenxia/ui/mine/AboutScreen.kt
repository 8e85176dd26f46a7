/*
 * Provides the about and privacy pages, plus the update UI shared with the rest of the app.
 * AboutScreen reads update settings and check state from UpdateViewModel and messages from
 * QuickSnapshotViewModel. UpdateDialogs draws one dialog for each non-null update flow (found
 * release, check error, download progress, downloaded file) and sends toasts to a snackbar. Each
 * dialog stays visible while its flow is non-null, and its buttons call back into the view model.
 * UpdatePromptHost collects startup prompts into local state and reuses ReleaseDialog and
 * UpdateDialogs, so the same flows can surface from any screen.
 */
package io.github.ixveren.jiarenxia.ui.mine

import android.content.ActivityNotFoundException
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.data.update.LatestRelease
import kotlinx.coroutines.launch

/** 更新日志（新的在前）。 */
private val CHANGELOG = listOf(
    ChangelogEntry("1.0", "", "首个版本：家人档案、农历生日、提醒、备份与恢复、长辈版。"),
)

/**
 * 关于：版本（连点 7 次开关测试工具）、更新日志、使用引导与隐私说明入口，以及检查更新。
 */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onPrivacy: () -> Unit,
    onIntro: () -> Unit,
    update: UpdateViewModel = hiltViewModel(),
    quick: QuickSnapshotViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val enabled by update.enabled.collectAsStateWithLifecycle()
    val knownNew by update.knownNewVersion.collectAsStateWithLifecycle()
    val checking by update.checking.collectAsStateWithLifecycle()
    val quickMessage by quick.message.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Shows each non-null message once, then reports it shown; the resulting null re-runs the
    // effect, which returns early.
    LaunchedEffect(quickMessage) {
        val m = quickMessage ?: return@LaunchedEffect
        snackbar.showSnackbar(m)
        quick.onMessageShown()
    }
    // Read once per composition. Any exception or a null versionName yields an empty string, so
    // the line shows just the prefix.
    val versionName = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
    }

    Scaffold(topBar = { SettingsBar("关于", onBack) }, snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("家人侠", style = MaterialTheme.typography.headlineSmall)
            // Every tap on the version text goes to quick::onVersionTap; the tap counting happens
            // there, not here.
            Text(
                "版本 $versionName",
                Modifier.testTag("version").clickable(onClick = quick::onVersionTap).padding(vertical = 8.dp),
            )
            knownNew?.let { Text("有新版本：$it", color = MaterialTheme.colorScheme.primary) }

            Section("更新")
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("打开应用时自动检查更新", Modifier.weight(1f))
                Switch(checked = enabled, onCheckedChange = update::setEnabled, modifier = Modifier.testTag("updateSwitch"))
            }
            Row {
                // While a check is running the button is disabled and its label changes,
                // preventing overlapping checks.
                TextButton(onClick = update::checkNow, enabled = !checking) { Text(if (checking) "正在检查…" else "检查更新") }
                // This shortcut appears only while automatic checking is off.
                if (!enabled) TextButton(onClick = update::enableAndCheck) { Text("打开自动检查并检查") }
            }

            Text(
                "使用引导",
                Modifier.fillMaxWidth().clickable(onClick = onIntro).padding(vertical = 12.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                "隐私说明",
                Modifier.fillMaxWidth().clickable(onClick = onPrivacy).padding(vertical = 12.dp),
                style = MaterialTheme.typography.titleMedium,
            )

            Section("更新日志")
            CHANGELOG.forEach { e ->
                Text(if (e.date.isBlank()) e.version else "${e.version} · ${e.date}", style = MaterialTheme.typography.titleSmall)
                Text(e.notes, Modifier.padding(bottom = 8.dp))
            }
        }
    }
    // Placed after the Scaffold so the dialogs draw over the page; it shares this page's snackbar
    // for toasts.
    UpdateDialogs(update, snackbar)
}

/**
 * 检查更新的三种结果弹窗（发现新版 / 检测失败 / 已下载待安装）与下载进度。
 * 一次性提示（已是最新、下载失败）走 [snackbar]。
 */
@Composable
internal fun UpdateDialogs(update: UpdateViewModel, snackbar: SnackbarHostState) {
    val found by update.foundRelease.collectAsStateWithLifecycle()
    val error by update.checkError.collectAsStateWithLifecycle()
    val toast by update.toast.collectAsStateWithLifecycle()
    val progress by update.downloadProgress.collectAsStateWithLifecycle()
    val apk by update.downloadedApk.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Each toast is shown once and then consumed, the same pattern used for the message snackbars.
    LaunchedEffect(toast) {
        val t = toast ?: return@LaunchedEffect
        snackbar.showSnackbar(t)
        update.consumeToast()
    }
    // ActivityNotFoundException means no app could open the download page. That case shows a
    // snackbar from a coroutine, because showSnackbar suspends; other exceptions are not caught
    // here.
    val openPage: () -> Unit = {
        try {
            update.openDownloadPage()
        } catch (_: ActivityNotFoundException) {
            scope.launch { showNoLinkAppSnackbar(snackbar) }
        }
    }

    // Every action first dismisses the found release, so the dialog closes before the download,
    // page or skip step begins; "later" only dismisses.
    found?.let { r ->
        ReleaseDialog(
            release = r,
            onDownload = { update.dismissFound(); update.startDownload(r) },
            onWeb = { update.dismissFound(); openPage() },
            onSkip = { update.dismissFound(); update.skipVersion(r) },
            onLater = update::dismissFound,
        )
    }
    error?.let { reason ->
        val dismiss = remember(update) { DismissErrorReference(update) }
        AlertDialog(
            onDismissRequest = { dismiss() },
            title = { Text("检测失败") },
            text = { Text(reason) },
            confirmButton = { TextButton(onClick = { dismiss() }) { Text("知道了") } },
            dismissButton = { TextButton(onClick = { dismiss(); openPage() }) { Text("去网页下载") } },
        )
    }
    // onDismissRequest does nothing, so back or an outside tap cannot close this dialog; only the
    // cancel button can.
    progress?.let { p ->
        val cancel = remember(update) { CancelDownloadReference(update) }
        AlertDialog(
            onDismissRequest = {},
            title = { Text("正在下载") },
            text = {
                Column {
                    // percent is scaled to the 0–1 range the indicator expects; for example, 37
                    // becomes 0.37.
                    LinearProgressIndicator(progress = { p.percent / 100f }, modifier = Modifier.fillMaxWidth())
                    // Without a known total, the raw downloaded count divided by 1024 is shown
                    // instead; for example, 1536000 gives 1500.
                    Text(if (p.total != null) "${p.percent}%" else "已下载 ${p.downloaded / 1024} KB")
                }
            },
            confirmButton = { TextButton(onClick = { cancel() }) { Text("取消下载") } },
        )
    }
    // Install and later are both remembered per update instance; dismissing the dialog counts as
    // later.
    apk?.let {
        val install = remember(update) { InstallDownloadedReference(update) }
        val later = remember(update) { DismissDownloadedReference(update) }
        AlertDialog(
            onDismissRequest = { later() },
            title = { Text("新版本已下载") },
            text = { Text("安装时如提示「安装未知应用」，请允许后回来再点一次「立即安装」。") },
            confirmButton = { TextButton(onClick = { install() }) { Text("立即安装") } },
            dismissButton = { TextButton(onClick = { later() }) { Text("稍后安装") } },
        )
    }
}

/**
 * 进程级更新弹窗：启动时的静默检查发现新版本就弹出，放在导航宿主里，任何页面都能看到。
 */
@Composable
fun UpdatePromptHost(update: UpdateViewModel = hiltViewModel()) {
    // Local state holds the prompt currently shown; it is separate from foundRelease, which the
    // about page uses.
    val prompt = remember { mutableStateOf<LatestRelease?>(null) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Collection restarts only if the update instance changes, and it suspends for as long as this
    // host stays composed.
    LaunchedEffect(update) { update.updatePrompt.collect(PromptCollector(prompt)) }
    // Every action clears the local prompt first so the dialog closes immediately. Download, web
    // and later also call dismissUpdatePrompt; skip calls skipVersion.
    prompt.value?.let { r ->
        ReleaseDialog(
            release = r,
            onDownload = { prompt.value = null; update.dismissUpdatePrompt(); update.startDownload(r) },
            onWeb = {
                prompt.value = null
                update.dismissUpdatePrompt()
                try {
                    update.openDownloadPage()
                } catch (_: ActivityNotFoundException) {
                    scope.launch { showNoLinkAppSnackbar(snackbar) }
                }
            },
            onSkip = { prompt.value = null; update.skipVersion(r) },
            onLater = { prompt.value = null; update.dismissUpdatePrompt() },
            laterLabel = "稍后提醒",
        )
    }
    // Included here so that a download started from a startup prompt shows its progress and
    // install dialogs on any screen.
    UpdateDialogs(update, snackbar)
    // There is no Scaffold in this host, so the snackbar host is placed directly.
    SnackbarHost(snackbar)
}

@Composable
private fun ReleaseDialog(
    release: LatestRelease,
    onDownload: () -> Unit,
    onWeb: () -> Unit,
    onSkip: () -> Unit,
    onLater: () -> Unit,
    laterLabel: String = "稍后",
) {
    // Tapping outside the dialog does the same as "later"; the three secondary actions are stacked
    // in a Column.
    AlertDialog(
        onDismissRequest = onLater,
        title = { Text("发现新版本 ${release.versionName}") },
        text = {
            Column {
                // Shown only for a positive size; bytes are divided by 1024 twice to give
                // megabytes, so 15728640 gives 15.
                if (release.sizeBytes > 0) Text("大小约 ${release.sizeBytes / 1024 / 1024} MB")
                if (release.notes.isNotBlank()) Text(release.notes)
            }
        },
        confirmButton = { TextButton(onClick = onDownload) { Text("下载并安装") } },
        dismissButton = {
            Column {
                TextButton(onClick = onWeb) { Text("去网页下载") }
                TextButton(onClick = onSkip) { Text("跳过此版本") }
                TextButton(onClick = onLater) { Text(laterLabel) }
            }
        },
    )
}

/** 隐私说明。 */
@Composable
fun PrivacyScreen(onBack: () -> Unit) {
    // The page is static text with no state; only the back action in the top bar does anything.
    Scaffold(topBar = { SettingsBar("隐私说明", onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("家人侠把家人资料只存在这台手机上，不上传到任何服务器。")
            Text("备份和分享文件用你设的密码加密，由你自己保存和发送。", Modifier.padding(top = 8.dp))
            Text("检查更新时只读取发布信息，不发送你的资料。", Modifier.padding(top = 8.dp))
            Text("通讯录、通知等权限只在你用到相应功能时申请。", Modifier.padding(top = 8.dp))
        }
    }
}
