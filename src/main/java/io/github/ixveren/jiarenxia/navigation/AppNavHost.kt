package io.github.ixveren.jiarenxia.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.github.ixveren.jiarenxia.ui.launch.LaunchScreen
import io.github.ixveren.jiarenxia.ui.main.MainShell
import io.github.ixveren.jiarenxia.ui.mine.UpdatePromptHost
import io.github.ixveren.jiarenxia.ui.mine.settingsRoutes
import io.github.ixveren.jiarenxia.ui.person.personRoutes
import io.github.ixveren.jiarenxia.ui.pregnancy.careRoutes
import io.github.ixveren.jiarenxia.ui.restore.RestoreOutcome
import io.github.ixveren.jiarenxia.ui.share.shareRoutes
import io.github.ixveren.jiarenxia.ui.welcome.IntroScreen
import io.github.ixveren.jiarenxia.ui.welcome.WelcomeScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * 应用导航宿主：注册 [Routes] 中已有页面的路由，并把 MainActivity 的待处理值（通知、小组件、
 * 外部分享带来的）交给对应页面，交出后调用对应的 consumed 回调。
 */
@Composable
fun AppNavHost(
    startRoute: String,
    elderMode: StateFlow<Boolean>,
    pendingPersonId: StateFlow<String?>,
    onPersonIdConsumed: () -> Unit,
    pendingTaskId: StateFlow<String?>,
    onTaskIdConsumed: () -> Unit,
    pendingTab: StateFlow<String?>,
    onTabConsumed: () -> Unit,
    pendingShareUri: StateFlow<Uri?>,
    onShareConsumed: () -> Unit,
    pendingShareText: StateFlow<String?>,
    onShareTextConsumed: () -> Unit,
    navVm: AppNavViewModel = hiltViewModel(),
) {
    val navController = rememberNavController()
    // MainShell 的 Tab 请求流：外部 openTab 经此交给底部 Tab。
    val tabRequests = remember { MutableStateFlow<String?>(null) }

    // 清空数据后回到欢迎页，清空返回栈。
    LaunchedEffect(navController) {
        navVm.events.dataCleared.collect(WelcomeNavCollector(navController))
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val hasSelf by navVm.hasSelfFlow.collectAsStateWithLifecycle()
    val elder by elderMode.collectAsStateWithLifecycle()
    val personId by pendingPersonId.collectAsStateWithLifecycle()
    val taskId by pendingTaskId.collectAsStateWithLifecycle()
    val tab by pendingTab.collectAsStateWithLifecycle()
    val shareUri by pendingShareUri.collectAsStateWithLifecycle()
    val shareText by pendingShareText.collectAsStateWithLifecycle()
    // Pending values wait until the graph is set and the user has a self record, so the launch
    // flow is not skipped.
    val ready = currentRoute != null && hasSelf && currentRoute != Routes.LAUNCH

    // 长辈模式：打开即进长辈首页；关闭后回主页。
    LaunchedEffect(elder, ready) {
        if (!ready) return@LaunchedEffect
        if (elder && currentRoute != Routes.ELDER_HOME) {
            navController.navigateIfRegistered(Routes.ELDER_HOME) { popUpTo(0) { inclusive = true } }
        } else if (!elder && currentRoute == Routes.ELDER_HOME) {
            navController.navigateIfRegistered(Routes.MAIN) { popUpTo(0) { inclusive = true } }
        }
    }
    LaunchedEffect(personId, ready) {
        val id = personId ?: return@LaunchedEffect
        if (!ready) return@LaunchedEffect
        if (navVm.personExists(id)) withContext(Dispatchers.Main.immediate) { navController.navigateIfRegistered(Routes.person(id)) }
        onPersonIdConsumed()
    }
    LaunchedEffect(taskId, ready) {
        val id = taskId ?: return@LaunchedEffect
        if (!ready) return@LaunchedEffect
        if (navVm.taskExists(id)) withContext(Dispatchers.Main.immediate) { navController.navigateIfRegistered(Routes.taskEdit(taskId = id)) }
        onTaskIdConsumed()
    }
    LaunchedEffect(tab, ready) {
        val t = tab ?: return@LaunchedEffect
        if (!ready) return@LaunchedEffect
        // 回到主页再切 Tab；主页不在栈里时新开。
        if (currentRoute != Routes.MAIN && !navController.popBackStack(Routes.MAIN, inclusive = false)) {
            navController.navigateIfRegistered(Routes.MAIN) { popUpTo(0) { inclusive = true } }
        }
        tabRequests.value = t
        onTabConsumed()
    }
    LaunchedEffect(shareText, ready) {
        val text = shareText ?: return@LaunchedEffect
        if (!ready) return@LaunchedEffect
        navController.navigateIfRegistered(Routes.taskEdit(shared = Uri.encode(text)))
        onShareTextConsumed()
    }
    LaunchedEffect(shareUri, currentRoute) {
        val uri = shareUri ?: return@LaunchedEffect
        // 导入分享文件不要求已建档：无本人时也可整份导入。
        if (currentRoute == null) return@LaunchedEffect
        navController.navigateIfRegistered(Routes.shareImport(uri.toString()))
        onShareConsumed()
    }

    NavHost(navController = navController, startDestination = startRoute) {
        composable(Routes.LAUNCH) {
            LaunchScreen(
                onMain = { navController.navigate(Routes.MAIN) { popUpTo(0) { inclusive = true } } },
                onIntro = { navController.navigate(Routes.intro()) },
                onWelcome = { navController.navigate(Routes.WELCOME) },
            )
        }
        composable(
            Routes.INTRO,
            arguments = listOf(navArgument("fromMine") { type = NavType.BoolType; defaultValue = false }),
        ) { entry ->
            val fromMine = entry.arguments?.getBoolean("fromMine") ?: false
            IntroScreen(
                onDone = {
                    // 从「我的」重看引导时原路返回，否则继续建档。引导页留在栈里：
                    // markSeen 在它的 viewModelScope 里写，出栈会取消这次写入。
                    if (fromMine) navController.popBackStack()
                    else navController.navigate(Routes.WELCOME)
                },
            )
        }
        composable(Routes.WELCOME) {
            WelcomeScreen(
                onStart = { navController.navigateIfRegistered(Routes.ONBOARD_SELF) },
                onRestored = { outcome ->
                    if (outcome == RestoreOutcome.RESTORED_WITH_SELF) {
                        navController.navigate(Routes.MAIN) { popUpTo(0) { inclusive = true } }
                    } else {
                        navController.navigateIfRegistered(Routes.ONBOARD_SELF)
                    }
                },
                onShareDetected = { navController.navigateIfRegistered(Routes.shareImport(null)) },
            )
        }
        composable(Routes.MAIN) {
            MainShell(
                onOpenPerson = { navController.navigateIfRegistered(Routes.person(it)) },
                onAddFamily = { navController.navigateIfRegistered(Routes.ADD_FAMILY) },
                onSearch = { navController.navigateIfRegistered(Routes.SEARCH) },
                onOpenGraph = { navController.navigateIfRegistered(Routes.graph()) },
                onOpenTaskEdit = { taskId, _, personId ->
                    navController.navigateIfRegistered(
                        Routes.taskEdit(taskId = taskId.orEmpty(), personId = personId.orEmpty()),
                    )
                },
                tabRequests = tabRequests,
                onDataManage = { navController.navigateIfRegistered(Routes.SETTINGS_DATA) },
                onAppearance = { navController.navigateIfRegistered(Routes.SETTINGS_APPEARANCE) },
                onModules = { navController.navigateIfRegistered(Routes.SETTINGS_MODULES) },
                onAbout = { navController.navigateIfRegistered(Routes.SETTINGS_ABOUT) },
                onShareConnect = { navController.navigateIfRegistered(Routes.SHARE_CONNECT) },
                onReminderSettings = { navController.navigateIfRegistered(Routes.SETTINGS_REMINDERS) },
                onOpenTombSettings = { navController.navigateIfRegistered(Routes.SETTINGS_TOMB) },
                onOpenHomeSettings = { navController.navigateIfRegistered(Routes.SETTINGS_HOME) },
            )
        }
        settingsRoutes(navController)
        careRoutes(navController)
        personRoutes(navController)
        shareRoutes(navController)
    }
    UpdatePromptHost()
}

/**
 * 导航到 [route]；其页面尚未注册进图时不导航。
 */
private fun NavHostController.navigateIfRegistered(route: String, builder: NavOptionsBuilder.() -> Unit = {}) {
    if (graph.findNode(route) != null) navigate(route, builder)
}
