/*
 * Registers the destinations for recording a birth, checklists, medication editing and the doctor
 * view, and task editing. Every screen is given one shared back lambda. Birth results link to a
 * checklist or to the share-scope page, and checklist tasks open the task editor.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.checklist.ChecklistScreen
import io.github.ixveren.jiarenxia.ui.med.MedDoctorScreen
import io.github.ixveren.jiarenxia.ui.med.MedEditScreen
import io.github.ixveren.jiarenxia.ui.task.TaskEditScreen

/** 空字符串为默认值的字符串参数（路由构造器总是带上键）。 */
private fun stringArg(name: String) = navArgument(name) { type = NavType.StringType; defaultValue = "" }

/**
 * 记录出生、清单、用药（编辑 / 给郎中看）与家事编辑页的路由。
 */
fun NavGraphBuilder.careRoutes(nav: NavHostController) {
    // A single lambda is reused as onBack by every destination here.
    val back: () -> Unit = { nav.popBackStack() }
    composable(
        Routes.BIRTH,
        arguments = listOf(
            navArgument("pregnancyId") { type = NavType.StringType },
            navArgument("append") { type = NavType.BoolType; defaultValue = false },
        ),
    ) {
        BirthScreen(
            onBack = back,
            onOpenChecklist = { nav.navigate(Routes.checklist(it)) },
            onShareFamily = {
                // 分享范围页尚未注册进图时不导航。
                val route = Routes.shareScope()
                if (nav.graph.findNode(route) != null) nav.navigate(route)
            },
        )
    }
    composable(Routes.CHECKLIST, arguments = listOf(navArgument("checklistId") { type = NavType.StringType })) {
        ChecklistScreen(onBack = back, onOpenTask = { nav.navigate(Routes.taskEdit(taskId = it)) })
    }
    composable(Routes.MED_EDIT, arguments = listOf(stringArg("medId"), stringArg("personId"))) {
        MedEditScreen(onBack = back)
    }
    composable(Routes.MED_DOCTOR, arguments = listOf(navArgument("personId") { type = NavType.StringType })) {
        MedDoctorScreen(onBack = back)
    }
    composable(
        Routes.TASK_EDIT,
        arguments = listOf("taskId", "kind", "personId", "shared", "pregnancyId").map(::stringArg),
    ) {
        TaskEditScreen(onBack = back)
    }
}
