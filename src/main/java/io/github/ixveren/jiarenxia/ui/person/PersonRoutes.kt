/*
 * Registers the member-related destinations on the nav graph: onboarding, family adding, new or
 * edited member, relation, detail, search and the family graph. Each destination passes the screen
 * callbacks that map to NavHostController calls. Both onboarding steps clear the whole back stack
 * when they finish. Links out to destinations registered elsewhere go through
 * navigateIfRegistered, so a destination missing from the graph turns the tap into a no-op.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.addfamily.AddFamilyScreen
import io.github.ixveren.jiarenxia.ui.graph.GraphScreen
import io.github.ixveren.jiarenxia.ui.search.SearchScreen

/**
 * 成员相关页面的路由：建档（我、快捷添加）、详情、编辑 / 新建、关联、搜索、家谱图。
 * 由 AppNavHost 的 NavHost 调用。
 */
fun NavGraphBuilder.personRoutes(nav: NavHostController) {
    // Optional string arguments default to "", so a route may leave them out without failing to
    // match.
    fun optional(name: String) = navArgument(name) { type = NavType.StringType; defaultValue = "" }

    composable(Routes.ONBOARD_SELF) {
        PersonEditScreen(
            mode = PersonEditMode.SELF,
            onDone = { nav.navigate(Routes.ONBOARD_FAMILY) { popUpTo(0) { inclusive = true } } },
            onBack = { nav.popBackStack() },
        )
    }
    composable(Routes.ONBOARD_FAMILY) {
        AddFamilyScreen(
            onboarding = true,
            onAdd = { anchorId, roles, anchors -> nav.navigate(Routes.personNew(anchorId, roles, anchors)) },
            onDone = { nav.navigate(Routes.MAIN) { popUpTo(0) { inclusive = true } } },
        )
    }
    composable(Routes.ADD_FAMILY) {
        AddFamilyScreen(
            onboarding = false,
            onAdd = { anchorId, roles, anchors -> nav.navigate(Routes.personNew(anchorId, roles, anchors)) },
            onDone = { nav.popBackStack() },
        )
    }
    // All three arguments are optional, so PERSON_NEW can open with no anchor or preset roles.
    composable(Routes.PERSON_NEW, arguments = listOf(optional("anchorId"), optional("roles"), optional("anchors"))) {
        PersonEditScreen(mode = PersonEditMode.NEW, onDone = { nav.popBackStack() }, onBack = { nav.popBackStack() })
    }
    composable(Routes.PERSON_EDIT, arguments = listOf(navArgument("personId") { type = NavType.StringType })) {
        PersonEditScreen(mode = PersonEditMode.EDIT, onDone = { nav.popBackStack() }, onBack = { nav.popBackStack() })
    }
    composable(Routes.PERSON_RELATE, arguments = listOf(navArgument("personId") { type = NavType.StringType })) {
        AddRelationScreen(onDone = { nav.popBackStack() }, onBack = { nav.popBackStack() })
    }
    composable(Routes.PERSON, arguments = listOf(navArgument("personId") { type = NavType.StringType })) { entry ->
        val personId = entry.arguments?.getString("personId").orEmpty()
        PersonDetailScreen(
            onBack = { nav.popBackStack() },
            onEdit = { nav.navigate(Routes.personEdit(it)) },
            onRelate = { nav.navigate(Routes.personRelate(it)) },
            onOpenPerson = { nav.navigate(Routes.person(it)) },
            onOpenGraph = { nav.navigate(Routes.graph(it)) },
            onOpenChecklist = { nav.navigateIfRegistered(Routes.CHECKLIST, Routes.checklist(it)) },
            onOpenTask = { nav.navigateIfRegistered(Routes.TASK_EDIT, Routes.taskEdit(taskId = it)) },
            onNewCheckup = { nav.navigateIfRegistered(Routes.TASK_EDIT, Routes.taskEdit(personId = personId, pregnancyId = it)) },
            onRecordBirth = { nav.navigateIfRegistered(Routes.BIRTH, Routes.birth(it)) },
            onMedEdit = { nav.navigateIfRegistered(Routes.MED_EDIT, Routes.medEdit(it, personId)) },
            onMedDoctor = { nav.navigateIfRegistered(Routes.MED_DOCTOR, Routes.medDoctor(personId)) },
        )
    }
    composable(Routes.SEARCH) {
        SearchScreen(onOpenPerson = { nav.navigate(Routes.person(it)) }, onBack = { nav.popBackStack() })
    }
    composable(Routes.GRAPH, arguments = listOf(optional("focus"))) {
        GraphScreen(onOpenPerson = { nav.navigate(Routes.person(it)) }, onBack = { nav.popBackStack() })
    }
}

/** 目标页（其他人的页面）已注册时才导航。 */
private fun NavHostController.navigateIfRegistered(pattern: String, route: String, builder: NavOptionsBuilder.() -> Unit = {}) {
    // Compares the pattern against the route of each destination directly in the controller's
    // graph; when none matches, nothing happens.
    if (graph.any { it.route == pattern }) navigate(route, builder)
}
