package io.github.ixveren.jiarenxia.ui.share

import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.common.settings
import io.github.ixveren.jiarenxia.ui.tap.HeartShowPreview
import io.github.ixveren.jiarenxia.ui.tap.TapScreen

/**
 * 家人共享的页面：共享中心、分享范围、导入共享文件、碰一碰与撞心画面预览。
 */
fun NavGraphBuilder.shareRoutes(nav: NavHostController) {
    composable(Routes.SHARE_CONNECT) {
        ShareConnectScreen(
            onTap = { kind -> nav.navigate(Routes.tap(kind)) },
            onShareFile = { nav.navigate(Routes.shareScope()) },
            onImportFile = { uri -> nav.navigate(Routes.shareImport(uri.toString())) },
            onBack = { nav.popBackStack() },
        )
    }
    composable(
        Routes.SHARE_SCOPE,
        arguments = listOf(navArgument("branch") { type = NavType.StringType; defaultValue = "" }),
    ) {
        ShareScopeScreen(onBack = { nav.popBackStack() })
    }
    composable(
        Routes.SHARE_IMPORT,
        arguments = listOf(navArgument("uri") { type = NavType.StringType; nullable = true; defaultValue = null }),
    ) {
        ShareImportScreen(
            onDone = { nav.navigate(Routes.MAIN) { popUpTo(0) { inclusive = true } } },
            onBack = { if (!nav.popBackStack()) nav.navigate(Routes.MAIN) { popUpTo(0) { inclusive = true } } },
        )
    }
    composable(
        Routes.TAP,
        arguments = listOf(navArgument("kind") { type = NavType.IntType; defaultValue = 0 }),
    ) {
        TapScreen(
            onDone = { nav.navigate(Routes.MAIN) { popUpTo(Routes.MAIN) { inclusive = true } } },
            onBack = { nav.popBackStack() },
        )
    }
    composable(
        Routes.TAP_HEART,
        arguments = listOf(navArgument("left") { type = NavType.BoolType; defaultValue = true }),
    ) { entry ->
        val context = LocalContext.current
        val words by remember { settings(context).weddingWords }.collectAsStateWithLifecycle("")
        HeartShowPreview(
            leftHalf = entry.arguments?.getBoolean("left") ?: true,
            weddingWords = WeddingWords.split(words),
        )
    }
}
