package io.github.ixveren.jiarenxia.ui.mine

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.elder.ElderHomeScreen
import io.github.ixveren.jiarenxia.ui.elder.ElderPersonScreen
import io.github.ixveren.jiarenxia.ui.reminder.HomeVisitSettingsScreen
import io.github.ixveren.jiarenxia.ui.reminder.ReminderSettingsScreen
import io.github.ixveren.jiarenxia.ui.reminder.TombSettingsScreen
import io.github.ixveren.jiarenxia.ui.restore.RestoreOutcome

/**
 * 设置、数据、关于与长辈版页面的路由（由 AppNavHost 的 NavHost 调用）。
 */
fun NavGraphBuilder.settingsRoutes(nav: NavHostController) {
    val back: () -> Unit = { nav.popBackStack() }
    // 数据整份换掉后（恢复、读档、导入演示家庭）：有本人回主页，否则去建档；都清空返回栈。
    val afterRestore: (RestoreOutcome) -> Unit = { outcome ->
        val route = if (outcome == RestoreOutcome.RESTORED_WITH_SELF) Routes.MAIN else Routes.ONBOARD_SELF
        if (nav.graph.findNode(route) != null) nav.navigate(route) { popUpTo(0) { inclusive = true } }
    }
    composable(Routes.SETTINGS_APPEARANCE) { AppearanceScreen(onBack = back) }
    composable(Routes.SETTINGS_MODULES) { ModulesScreen(onBack = back) }
    composable(Routes.SETTINGS_DATA) {
        DataScreen(
            onBack = back,
            onRestored = afterRestore,
            onShareDetected = {
                if (nav.graph.findNode(Routes.SHARE_IMPORT) != null) nav.navigate(Routes.shareImport(null))
            },
            onCleared = { nav.navigate(Routes.WELCOME) { popUpTo(0) { inclusive = true } } },
            onDemoReset = { nav.navigate(Routes.MAIN) { popUpTo(0) { inclusive = true } } },
        )
    }
    composable(Routes.SETTINGS_REMINDERS) {
        ReminderSettingsScreen(
            onBack = back,
            onOpenTomb = { nav.navigate(Routes.SETTINGS_TOMB) },
            onOpenHome = { nav.navigate(Routes.SETTINGS_HOME) },
        )
    }
    composable(Routes.SETTINGS_TOMB) { TombSettingsScreen(onBack = back) }
    composable(Routes.SETTINGS_HOME) { HomeVisitSettingsScreen(onBack = back) }
    composable(Routes.SETTINGS_ABOUT) {
        AboutScreen(onBack = back, onPrivacy = { nav.navigate(Routes.PRIVACY) }, onIntro = { nav.navigate(Routes.intro(fromMine = true)) })
    }
    composable(Routes.PRIVACY) { PrivacyScreen(onBack = back) }
    composable(Routes.ELDER_HOME) {
        ElderHomeScreen(onOpenPerson = { nav.navigate(Routes.elderPerson(it)) })
    }
    composable(
        Routes.ELDER_PERSON,
        arguments = listOf(navArgument("personId") { type = NavType.StringType }),
    ) { ElderPersonScreen(onBack = back) }
}
