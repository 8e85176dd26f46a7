/*
 * Hosts the app's Compose UI. It turns incoming intents into pending navigation requests, mirrors
 * user settings into local flows, and passes both to AppNavHost. Person, task and tab extras, plus
 * shared text, zip or URI content, are stored in MutableStateFlows that AppNavHost reads and
 * clears through its consumed callbacks. Settings drive the theme, the system bar style and a font
 * scale capped at 2. The splash screen stays up until StartViewModel publishes a start route, and
 * every resume reschedules medication alarms off the main thread.
 */
package io.github.ixveren.jiarenxia

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import io.github.ixveren.jiarenxia.core.model.ChatRecordZip
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.data.settings.ThemeMode
import io.github.ixveren.jiarenxia.domain.effectiveFontFactor
import io.github.ixveren.jiarenxia.navigation.AppNavHost
import io.github.ixveren.jiarenxia.navigation.ShareIntents
import io.github.ixveren.jiarenxia.navigation.StartViewModel
import io.github.ixveren.jiarenxia.reminder.MedAlarmScheduler
import io.github.ixveren.jiarenxia.ui.theme.JiaRenXiaTheme
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import io.github.ixveren.jiarenxia.ui.theme.isJrxDarkTheme
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    private val startVm: StartViewModel by viewModels()
    @Inject lateinit var medAlarmScheduler: MedAlarmScheduler
    @Inject lateinit var settings: SettingsRepository

    /**
     * Each pending flow holds a one-shot request where null means nothing is queued; the matching
     * consumed callback resets it to null so the same navigation is not replayed on recomposition.
     */
    private val pendingPersonId = MutableStateFlow<String?>(null)
    private val pendingShareUri = MutableStateFlow<Uri?>(null)
    // 外部分享传入的纯文本
    private val pendingShareText = MutableStateFlow<String?>(null)
    private val pendingTaskId = MutableStateFlow<String?>(null)
    // 待打开的底部 Tab 路由
    private val pendingTab = MutableStateFlow<String?>(null)

    /**
     * These defaults are shown until each settings flow emits its first value in onCreate.
     */
    private val themeMode = MutableStateFlow(ThemeMode.LIGHT)
    private val themeStyle = MutableStateFlow(JrxStyle.JIASHU)
    private val fontFactor = MutableStateFlow(1f)
    private val elderMode = MutableStateFlow(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        val splash = installSplashScreen()
        // The splash stays while startRoute is null, matching the null check further down that
        // keeps AppNavHost from composing without a start route.
        splash.setKeepOnScreenCondition { startVm.startRoute.value == null }
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Extras are read only on a fresh start; after recreation the activity still holds the
        // same intent, so reading it again would repeat a request that was already handled.
        if (savedInstanceState == null) {
            pendingPersonId.value = intent.getStringExtra(EXTRA_PERSON_ID)
            pendingTaskId.value = intent.getStringExtra(EXTRA_TASK_ID)
            pendingTab.value = intent.getStringExtra(EXTRA_TAB)
            resolveShareIntent(intent)
        }

        // 按 Flow 实时订阅设置变化
        lifecycleScope.launch { settings.themeMode.collect { themeMode.value = it } }
        lifecycleScope.launch { settings.themeStyle.collect { themeStyle.value = it } }
        lifecycleScope.launch { settings.fontScaleFactor.collect { fontFactor.value = it } }
        lifecycleScope.launch { settings.elderMode.collect { elderMode.value = it } }

        setContent {
            val mode by themeMode.collectAsStateWithLifecycle()
            val style by themeStyle.collectAsStateWithLifecycle()
            val factor by fontFactor.collectAsStateWithLifecycle()
            val elder by elderMode.collectAsStateWithLifecycle()
            val dark = isJrxDarkTheme(mode)
            // SideEffect runs after every successful composition, so the status and navigation bar
            // icon contrast follows theme switches while the bars stay transparent for
            // edge-to-edge drawing.
            androidx.compose.runtime.SideEffect {
                enableEdgeToEdge(
                    statusBarStyle = if (dark) SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
                    else SystemBarStyle.light(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT),
                    navigationBarStyle = if (dark) SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
                    else SystemBarStyle.light(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT),
                )
            }
            // Only fontScale is replaced and density is kept, so sp text grows but dp layout does
            // not. For example, system 1.3 with an effective factor 1.2 gives 1.56, while 1.5 with
            // 1.5 gives 2.25, which is capped to 2.
            val baseDensity = androidx.compose.ui.platform.LocalDensity.current
            androidx.compose.runtime.CompositionLocalProvider(
                androidx.compose.ui.platform.LocalDensity provides androidx.compose.ui.unit.Density(
                    baseDensity.density,
                    (baseDensity.fontScale * effectiveFontFactor(factor, elder))
                        .coerceAtMost(2f)
                )
            ) {
                JiaRenXiaTheme(mode, style) {
                    val startRoute by startVm.startRoute.collectAsStateWithLifecycle()
                    // Until the start route arrives nothing is composed under the theme, which is
                    // what the splash hides.
                    startRoute?.let { start ->
                        AppNavHost(
                            startRoute = start,
                            elderMode = elderMode,
                            pendingPersonId = pendingPersonId,
                            onPersonIdConsumed = { pendingPersonId.value = null },
                            pendingTaskId = pendingTaskId,
                            onTaskIdConsumed = { pendingTaskId.value = null },
                            pendingTab = pendingTab,
                            onTabConsumed = { pendingTab.value = null },
                            pendingShareUri = pendingShareUri,
                            onShareConsumed = { pendingShareUri.value = null },
                            pendingShareText = pendingShareText,
                            onShareTextConsumed = { pendingShareText.value = null },
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume in the IO dispatcher and is tied to lifecycleScope, so it is
        // cancelled if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            medAlarmScheduler.rescheduleAll()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike onCreate, a missing extra does not clear a request that is already pending, so an
        // earlier person, task or tab request survives a new intent that lacks it.
        intent.getStringExtra(EXTRA_PERSON_ID)?.let { pendingPersonId.value = it }
        intent.getStringExtra(EXTRA_TASK_ID)?.let { pendingTaskId.value = it }
        intent.getStringExtra(EXTRA_TAB)?.let { pendingTab.value = it }
        resolveShareIntent(intent)
    }

    /**
     * At most one path runs per intent: plain text first, then a zip archive, then a generic URI.
     * An intent matching none of these leaves the share flows unchanged.
     */
    private fun resolveShareIntent(i: Intent) {
        // 纯文本分享优先
        sharedTextOf(i)?.let {
            pendingShareText.value = it
            return
        }
        if (ShareIntents.isZipShare(i)) {
            // zip 包先解包读文本
            resolveChatZip(i)
            return
        }
        shareUriOf(i)?.let { pendingShareUri.value = it }
    }

    // zip 解包放到 IO 线程；读不出文本时退回把原包当 Uri 交出
    private fun resolveChatZip(i: Intent) {
        // Without a zip URI it returns and nothing is queued.
        val uri = ShareIntents.zipUriOf(i) ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            // runCatching and the nullable stream both collapse open or parse failures into null,
            // which triggers the fallback below.
            val text = runCatching {
                contentResolver.openInputStream(uri)?.use { ChatRecordZip.extractText(it) }
            }.getOrNull()
            // Setting a MutableStateFlow value from the IO thread is allowed, and the UI collects
            // it through the same pending flows.
            if (text != null) pendingShareText.value = text else pendingShareUri.value = uri
        }
    }

    private fun shareUriOf(intent: Intent) = ShareIntents.shareUriOf(intent)

    // 取分享 intent 里的纯文本
    private fun sharedTextOf(intent: Intent) = ShareIntents.sharedTextOf(intent)

    /**
     * These extra keys are read by both onCreate and onNewIntent.
     */
    companion object {
        const val EXTRA_PERSON_ID = "personId"
        const val EXTRA_TASK_ID = "taskId"
        const val EXTRA_TAB = "openTab"
        // 提醒 Tab 路由名
        const val TAB_REMINDER = "reminder"
    }
}
