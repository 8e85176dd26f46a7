/*
 * Fetches a JSON release manifest over HTTP, records the latest known release in
 * SettingsRepository and compares its version code with the one built into the app. fetch turns
 * the network and JSON outcome into ManifestFetch, and checkNow maps that to a CheckResult, saving
 * settings on success. autoCheckIfDue adds the enabled flag, the daily interval and the skipped
 * version before emitting to the shared prompt flow. clearUpdatePrompt empties the replayed prompt
 * once it has been handled.
 */
package io.github.ixveren.jiarenxia.data.update

import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * 版本检查：取发布 manifest（JSON，字段同 [LatestRelease]），与本机 versionCode 比较，
 * 记下已知的最新版本；启动时的静默检查发现新版（且未被跳过）→ [updatePrompt]。
 */
@Singleton
class UpdateChecker @Inject constructor(
    private val settings: SettingsRepository,
) {

    /** 进程级弹窗：replay 1，晚订阅的界面也能收到；[clearUpdatePrompt] 清掉。 */
    private val _updatePrompt = MutableSharedFlow<LatestRelease>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val updatePrompt: SharedFlow<LatestRelease> = _updatePrompt.asSharedFlow()

    /** 启动时的静默检查：开关打开、且距上次成功检查满 [CHECK_INTERVAL_MS] 才查；跳过的版本不弹。 */
    suspend fun autoCheckIfDue() {
        if (!settings.updateCheckEnabled.first()) return
        val since = System.currentTimeMillis() - settings.updateLastCheckAt.first()
        // For example, a check 2 hours ago gives since 7,200,000, below the 86,400,000 interval,
        // so nothing runs; a negative since, from a stored time in the future, falls outside the
        // range and the check runs.
        if (since in 0 until CHECK_INTERVAL_MS) return
        val r = checkNow()
        // Failed and UpToDate results emit nothing.
        if (r is CheckResult.Update && r.release.versionCode != settings.updateSkippedCode.first()) {
            // With replay 1 and DROP_OLDEST this never suspends; a newer release replaces one not
            // yet shown.
            _updatePrompt.emit(r.release)
        }
    }

    /** 立即检查（手动检查也走这里，不看开关和跳过）。 */
    suspend fun checkNow(): CheckResult = when (val f = fetch()) {
        is ManifestFetch.Error -> CheckResult.Failed(f.reason)
        is ManifestFetch.Ok -> {
            val r = f.release
            // The check time is stored only after a successful fetch, so a failed check is retried
            // at the next start.
            settings.setUpdateLastCheckAt(System.currentTimeMillis())
            settings.setUpdateKnownCode(r.versionCode)
            settings.setUpdateKnownName(r.versionName)
            settings.setUpdateKnownNotes(r.notes)
            // The comparison is strictly greater: an equal version code counts as up to date.
            if (r.versionCode > CURRENT_VERSION_CODE) CheckResult.Update(r) else CheckResult.UpToDate
        }
    }

    fun clearUpdatePrompt() {
        // Later subscribers get nothing until the next emit; collectors already running are not
        // affected.
        _updatePrompt.resetReplayCache()
    }

    private suspend fun fetch(): ManifestFetch = withContext(Dispatchers.IO) {
        val url = manifestUrl()
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // Connecting and reading each get their own 15-second limit.
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            try {
                val code = conn.responseCode
                // The early return still passes through finally, so the connection is
                // disconnected.
                if (code != HttpURLConnection.HTTP_OK) return@withContext ManifestFetch.Error("服务器返回 HTTP $code")
                // getInt and getString throw JSONException for missing or mistyped keys, which is
                // caught below; sizeBytes and notes default to 0 and an empty string instead.
                val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                ManifestFetch.Ok(
                    LatestRelease(
                        versionCode = json.getInt("versionCode"),
                        versionName = json.getString("versionName"),
                        sizeBytes = json.optLong("sizeBytes", 0L),
                        sha256 = json.getString("sha256"),
                        // 相对地址按 manifest 地址解析
                        url = URL(URL(url), json.getString("url")).toString(),
                        notes = json.optString("notes", ""),
                    )
                )
            } finally {
                conn.disconnect()
            }
        } catch (e: JSONException) {
            ManifestFetch.Error("版本信息格式有误：${e.message}")
        } catch (e: IOException) {
            // Also catches timeouts and a malformed manifest or release URL, since those are
            // IOException subclasses; the class name is used when the message is null.
            ManifestFetch.Error("网络连接失败：${e.message ?: e.javaClass.simpleName}")
        }
    }

    companion object {
        /** 本机版本号（AndroidManifest versionCode）。 */
        const val CURRENT_VERSION_CODE = 63

        /** 静默检查的间隔：一天。 */
        const val CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000

        const val DEFAULT_MANIFEST_URL = "https://downloads.example/update/latest.json"

        /** 系统属性：覆盖 manifest 地址（运行与测试指向本机的 stubs/UpdateServer.java）。 */
        const val MANIFEST_URL_PROPERTY = "jiarenxia.update.manifest"

        private const val TIMEOUT_MS = 15_000
        private const val APP_ID = "com.jiarenxia.app"

        /**
         * The system property, when set, wins over the default address.
         */
        fun manifestUrl(): String = System.getProperty(MANIFEST_URL_PROPERTY) ?: DEFAULT_MANIFEST_URL

        /** 包名后缀即渠道：`com.jiarenxia.app.demo` → "demo"；无后缀 → "release"。 */
        fun channelOf(packageName: String): String = packageName.substringAfter("$APP_ID.", "release")
    }
}
