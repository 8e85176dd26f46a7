/*
 * Hosts the main three-tab screen: a Scaffold whose content is a NavHost over the routes family,
 * reminder and mine, and whose bottom bar both shows and changes the current route. The current
 * style picks the bar: a text-label bar for JIASHU, a Material3 NavigationBar otherwise, and both
 * are built from the shared tabs list. Route changes come from two places, bar taps and an
 * optional external request flow, and both go through the single NavController created in
 * MainShell. Screen callbacks pass straight through to their screens, except that the reminder
 * screen's callbacks are adapted to the three-argument task-edit form.
 */
package io.github.ixveren.jiarenxia.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EventNote
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import io.github.ixveren.jiarenxia.ui.family.FamilyScreen
import io.github.ixveren.jiarenxia.ui.mine.MineScreen
import io.github.ixveren.jiarenxia.ui.reminder.ReminderScreen
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxColors
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxStyle
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The order here sets the bar's left-to-right order, and each route string must match a composable
 * route registered in the NavHost below.
 */
private val tabs = listOf(
    MainTab("family", "家庭", Icons.Rounded.Home),
    MainTab("reminder", "家事", Icons.Rounded.EventNote),
    MainTab("mine", "我的", Icons.Rounded.Person),
)

/** 底部导航栏：佳述风格用字标底栏，其余风格用 Material3 标准底栏。 */
@Composable
fun MainBottomBar(
    currentRoute: String?,
    onSelect: (String) -> Unit,
) {
    // The style is read from a composition local, so providing a different style recomposes and
    // swaps the bar while MainShell's NavController and back stack stay as they are.
    if (LocalJrxStyle.current == JrxStyle.JIASHU) {
        JiashuBottomBar(currentRoute, onSelect)
    } else {
        ClassicBottomBar(currentRoute, onSelect)
    }
}

/**
 * A tab is highlighted by comparing its route with the current route string; a null route leaves
 * every item unselected.
 */
@Composable
private fun ClassicBottomBar(currentRoute: String?, onSelect: (String) -> Unit) {
    NavigationBar {
        tabs.forEach { tab ->
            val selected = currentRoute == tab.route
            // Only the indicator colour is overridden, with secondaryContainer; every other item
            // colour comes from NavigationBarItemDefaults.
            NavigationBarItem(
                selected = selected,
                onClick = { onSelect(tab.route) },
                icon = { Icon(tab.icon, contentDescription = tab.label) },
                label = { Text(tab.label) },
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor = MaterialTheme.colorScheme.secondaryContainer,
                ),
            )
        }
    }
}

/**
 * 佳述底栏：字标切换 + 当前项底下一枚印色小点。当前项加粗、未选灰色——态靠字重
 * 与小点双重说明，不靠染色；整条为一个 tab 组。
 */
@Composable
private fun JiashuBottomBar(currentRoute: String?, onSelect: (String) -> Unit) {
    // The selected dot's seal colour comes from the app's own colour set rather than from the
    // Material colour scheme.
    val jrx = LocalJrxColors.current
    Surface(color = MaterialTheme.colorScheme.background) {
        // The padding keeps the labels clear of the system navigation bar, while the enclosing
        // Surface's background still extends beneath it.
        Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
            // 仅顶端一道淡线，与上方内容分开，不画外框
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // selectableGroup marks the row as one group, so accessibility services treat the
            // three Role.Tab items as a single set of tabs.
            Row(
                Modifier.fillMaxWidth().selectableGroup(),
                verticalAlignment = Alignment.Top,
            ) {
                tabs.forEach { tab ->
                    val selected = currentRoute == tab.route
                    // weight(1f) gives each tab an equal third of the width, and the 56dp minimum
                    // height keeps the touch target tall even though the text and dot are small.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 56.dp)
                            .selectable(
                                selected = selected,
                                onClick = { onSelect(tab.route) },
                                role = Role.Tab,
                            )
                            .padding(top = 12.dp, bottom = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Selection shows in both colour and weight: onBackground and bold when
                        // selected, outline and normal otherwise.
                        Text(
                            text = tab.label,
                            color = if (selected) MaterialTheme.colorScheme.onBackground
                            else MaterialTheme.colorScheme.outline,
                            fontSize = 16.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            letterSpacing = 2.sp,
                        )
                        Spacer(Modifier.height(5.dp))
                        // The dot is always laid out and is only transparent when unselected, so
                        // each label keeps the same vertical position as the selection moves
                        // between tabs.
                        Box(
                            modifier = Modifier
                                .size(5.dp)
                                .clip(CircleShape)
                                .background(if (selected) jrx.seal else Color.Transparent),
                        )
                    }
                }
            }
        }
    }
}

/**
 * 底部三 Tab 外壳：家庭 / 家事 / 我的。
 */
@Composable
fun MainShell(
    onOpenPerson: (String) -> Unit,
    onAddFamily: () -> Unit,
    onSearch: () -> Unit,
    onOpenGraph: () -> Unit,
    onOpenTaskEdit: (initialCategory: String?, initialDatePinned: String?, initialPeopleIds: String?) -> Unit = { _, _, _ -> },
    /** 一次性路由请求流：非空即让底部 Tab 切到对应路由，处理后清空。 */
    tabRequests: MutableStateFlow<String?>? = null,
    onDataManage: () -> Unit = {},
    onAppearance: () -> Unit = {},
    onModules: () -> Unit = {},
    onAbout: () -> Unit = {},
    /** 「家庭」页的共享入口。 */
    onShareConnect: () -> Unit = {},
    /** 「家事」页的提醒设置入口。 */
    onReminderSettings: () -> Unit = {},
    /** 「家事」页直达墓园、居家设置。 */
    onOpenTombSettings: () -> Unit = {},
    onOpenHomeSettings: () -> Unit = {},
    /** 当前未使用。 */
    onOpenAppSettings: () -> Unit = {},
) {
    // One controller owns the back stack for all three tabs. The request collector, the bottom bar
    // and the mine screen's back action all share it.
    val navController = rememberNavController()
    // 外部请求切 Tab：在外壳层监听，切 Tab 后仍存活。
    // Keyed on the flow instance: passing a different flow restarts collection, and a null flow
    // collects nothing.
    LaunchedEffect(tabRequests) {
        // Collection runs until MainShell leaves composition or a different flow is passed. A
        // StateFlow delivers its current value first, so a request set before the shell appeared
        // is still handled.
        tabRequests?.collect { route ->
            route ?: return@collect
            // Unlike a bar tap, this navigate does not pop to the start destination or save and
            // restore state. It pushes the requested route on top of the current stack, unless
            // that route is already on top.
            navController.navigate(route) { launchSingleTop = true }
            // Clearing the value lets the same route be requested twice. A StateFlow ignores a
            // value equal to its current one, so setting "mine" while "mine" was still held would
            // never reach this collector.
            tabRequests.value = null
        }
    }
    // 内容区只让开系统栏左右两侧。
    val insets = WindowInsets.systemBars.only(WindowInsetsSides.Horizontal)
    // The padding passed to the NavHost includes the bottom bar's height, so tab content ends
    // above the bar.
    Scaffold(
        contentWindowInsets = insets,
        bottomBar = {
            val backStackEntry by navController.currentBackStackEntryAsState()
            MainBottomBar(
                currentRoute = backStackEntry?.destination?.route,
                onSelect = { route ->
                    navController.navigate(route) {
                        // 切 Tab 保存并恢复各 Tab 的状态。
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        // Example: while on reminder, tapping mine first pops back to family and
                        // saves reminder's state, then pushes mine. Tapping reminder later
                        // restores that saved state. launchSingleTop stops repeated taps on the
                        // current tab from stacking copies of it.
                        launchSingleTop = true
                        restoreState = true
                    }
                },
            )
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "family",
            modifier = Modifier.padding(innerPadding),
        ) {
            // This is the start destination. A bar tap on family pops back to this entry, and
            // launchSingleTop keeps a second copy from being pushed.
            composable("family") {
                FamilyScreen(
                    onOpenPerson = onOpenPerson,
                    onAddFamily = onAddFamily,
                    onSearch = onSearch,
                    onOpenGraph = onOpenGraph,
                    onShareConnect = onShareConnect,
                )
            }
            composable("reminder") {
                // ReminderScreen's one-argument edit callback becomes a category-only request, and
                // its date callback becomes a date-only create request. The people-ids argument is
                // always null from this screen.
                ReminderScreen(
                    onOpenPerson = onOpenPerson,
                    onOpenTaskEdit = { t -> onOpenTaskEdit(t, null, null) },
                    onCreateTask = { date ->
                        onOpenTaskEdit(null, date, null)
                    },
                    onOpenReminderSettings = onReminderSettings,
                    onOpenTombSettings = onOpenTombSettings,
                    onOpenHomeSettings = onOpenHomeSettings,
                )
            }
            composable("mine") {
                MineScreen(
                    onOpenPerson = onOpenPerson,
                    onDataManage = onDataManage,
                    onAppearance = onAppearance,
                    onModules = onModules,
                    onAbout = onAbout,
                    onBack = {
                        // 回到「家庭」Tab：栈里有就弹回，否则按切 Tab 的方式导航。
                        if (!navController.popBackStack("family", inclusive = false)) {
                            // popBackStack returns false when no family entry is on the stack.
                            // Only in that case does this fall back to the same navigation a bar
                            // tap performs.
                            navController.navigate("family") {
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    },
                )
            }
        }
    }
}
