/*
 * Holds the update state for the about section and drives check, download and install. Manual and
 * enable-triggered checks both go through doCheck, which maps each CheckResult into one of
 * foundRelease, toast or checkError, and each of these is cleared by its own dismiss or consume
 * method. A download runs as one tracked job that feeds downloadProgress and, on success, hands
 * the file to downloadedApk. installDownloaded then either launches the installer and clears that
 * file, or opens the permission screen and keeps it. The startup prompt lives in UpdateChecker and
 * is cleared there.
 */
package io.github.ixveren.jiarenxia.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.data.update.CheckResult
import io.github.ixveren.jiarenxia.data.update.LatestRelease
import io.github.ixveren.jiarenxia.data.update.UpdateChecker
import io.github.ixveren.jiarenxia.data.update.UpdateDownloader

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * “关于”区更新相关状态（开关、三种结果弹窗、下载进度、新版本角标）。
 *
 * 缺“安装未知应用”权限时停在“已下载，待安装”，用户授权后回来能直接装（见 [installDownloaded]）。
 */
@HiltViewModel
class UpdateViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
    private val checker: UpdateChecker,
    private val downloader: UpdateDownloader,
) : ViewModel() {

    /** 开关：是否进入应用即静默检测（读到设置前按关闭处理） */
    val enabled: StateFlow<Boolean> = settings.updateCheckEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** 静默检测发现的新版本号（关于页红点用）；版本号不高于本机版本号或名称为空 → null */
    val knownNewVersion: StateFlow<String?> = combine(
        settings.updateKnownCode, settings.updateKnownName,
    ) { code, name -> if (code > UpdateChecker.CURRENT_VERSION_CODE && name.isNotBlank()) name else null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** 启动静默检测发现新版本 → 进程级弹窗 */
    val updatePrompt: SharedFlow<LatestRelease> = checker.updatePrompt

    /** 手动触发检测进行中（进行中再点会被忽略） */
    val checking: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /** 检测发现新版 → “发现新版本”弹窗 */
    val foundRelease: MutableStateFlow<LatestRelease?> = MutableStateFlow(null)

    /** 检测失败原因 → “检测失败”弹窗 */
    val checkError: MutableStateFlow<String?> = MutableStateFlow(null)

    /** 一次性 toast 文本（已是最新 / 下载失败） */
    val toast: MutableStateFlow<String?> = MutableStateFlow(null)

    /** 下载进度（null = 未在下载） */
    val downloadProgress: MutableStateFlow<UpdateDownloader.Progress?> = MutableStateFlow(null)

    /** 下载完成待安装的 APK（缺权限时停在这里，授权后回来可续装；null = 无） */
    val downloadedApk: MutableStateFlow<File?> = MutableStateFlow(null)

    /**
     * The running download; startDownload checks isActive on it to refuse a second start, and
     * cancelDownload cancels it.
     */
    private var downloadJob: Job? = null

    /** 开关 = 自动静默检测；不连带手动检测。 */
    fun setEnabled(v: Boolean) {
        viewModelScope.launch { settings.setUpdateCheckEnabled(v) }
    }

    /** 把开关打开，并立即检测一次。 */
    fun enableAndCheck() {
        // One coroutine, so the setting write finishes before doCheck runs.
        viewModelScope.launch {
            settings.setUpdateCheckEnabled(true)
            doCheck()
        }
    }

    /** 手动触发“检查更新”：不受开关限制，更新才弹框 / 最新才 Toast；失败原因落“检测失败”弹窗。 */
    fun checkNow() {
        // The flag is set synchronously, before launching, so a repeat tap sees true at once; it
        // is reset after doCheck returns.
        if (checking.value) return
        checking.value = true
        viewModelScope.launch {
            doCheck()
            checking.value = false
        }
    }

    private suspend fun doCheck() {
        // Each result sets exactly one flow: a release opens the found dialog, UpToDate sets toast
        // text, and Failed sets the error reason.
        when (val r = checker.checkNow()) {
            is CheckResult.Update -> foundRelease.value = r.release
            CheckResult.UpToDate -> toast.value = "已是最新版本"
            is CheckResult.Failed -> checkError.value = r.reason
        }
    }

    fun consumeToast() { toast.value = null }

    /** 用浏览器打开网页下载页。 */
    fun openDownloadPage() {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/download"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun dismissFound() { foundRelease.value = null }
    fun dismissError() { checkError.value = null }

    /** 点“下载并安装”：启动下载；已在下载中则忽略。完成后记下待安装的 APK。 */
    fun startDownload(release: LatestRelease) {
        if (downloadJob?.isActive == true) return
        // Progress is seeded before the coroutine starts so the dialog appears immediately; a
        // sizeBytes of 0 or below becomes a null total, e.g. Progress(0, null, 0).
        downloadProgress.value = UpdateDownloader.Progress(0, if (release.sizeBytes > 0) release.sizeBytes else null, 0)
        downloadJob = viewModelScope.launch {
            try {
                val file = downloader.download(release) { downloadProgress.value = it }
                downloadProgress.value = null
                downloadedApk.value = file
            } catch (e: CancellationException) {
                downloadProgress.value = null
            } catch (e: Exception) {
                downloadProgress.value = null
                // Uses fixed text when the exception carries no message.
                toast.value = e.message ?: "下载失败"
            }
        }
    }

    /** 用户点“取消下载”：取消下载协程。 */
    fun cancelDownload() {
        downloadJob?.cancel()
        downloadJob = null
        // Cleared here as well as in the catch block, so the progress dialog hides at once without
        // waiting for the cancelled coroutine to reach its handler.
        downloadProgress.value = null
    }

    /** 用户点“稍后安装”：关弹窗，清掉待安装记录。 */
    fun dismissDownloaded() { downloadedApk.value = null }

    /** 用户点“立即安装”：有“安装未知应用”权限直接装；没有就先引导去授权（授权后回来再点一次即可装）。 */
    fun installDownloaded() {
        val file = downloadedApk.value ?: return
        if (downloader.canInstall()) {
            context.startActivity(downloader.installIntent(file))
            // Cleared only after the installer has been launched; the permission branch keeps the
            // file for a retry.
            downloadedApk.value = null
        } else {
            context.startActivity(downloader.unknownSourcesIntent())
            // 不清 downloadedApk：弹窗保持，授权回来用户点“立即安装”即可
        }
    }

    /** 弹窗“跳过此版本”：记住这版、不再弹。 */
    fun skipVersion(release: LatestRelease) {
        viewModelScope.launch {
            // The skipped version code is saved before the prompt is cleared, both in one
            // coroutine.
            settings.setUpdateSkippedCode(release.versionCode)
            checker.clearUpdatePrompt()
        }
    }

    /** 弹窗“稍后提醒”：不记跳过，仅清当前弹窗。 */
    fun dismissUpdatePrompt() {
        // Only clears the prompt; no skipped code is written to settings.
        checker.clearUpdatePrompt()
    }
}
