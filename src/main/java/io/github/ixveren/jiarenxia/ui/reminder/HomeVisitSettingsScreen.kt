/*
 * Lets the user manage the homes to visit. Each card shows the home's members, visit interval and
 * last visit, and a holiday-nudge switch sits above the cards. State comes from
 * HomeVisitViewModel.ui, collected with lifecycle awareness. Two local nullable picks, memberPick
 * and intervalPick, open the matching dialog whenever they are non-null. Adding a home chains both
 * dialogs: the member dialog hands its ids to IntervalPick.Add, and addHome is only called once an
 * interval is tapped, so cancelling at either step adds nothing. Editing opens a single dialog
 * that writes straight to updateMembers or updateInterval.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.data.HomeIntervals
import io.github.ixveren.jiarenxia.ui.mine.SettingsBar

/**
 * 回家看看：每个「家」由哪几位家人组成、多久回去一次，以及节假日前的提示。
 * 新增时先选人（[MemberPick.Add]）再选频率（[IntervalPick.Add]）。
 */
@Composable
fun HomeVisitSettingsScreen(onBack: () -> Unit, viewModel: HomeVisitViewModel = hiltViewModel()) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Null means the member dialog is closed. Add makes confirming move on to the interval step,
    // while Edit(row) saves the members of that existing plan.
    var memberPick by remember { mutableStateOf<MemberPick?>(null) }
    // Null means the interval dialog is closed. Add carries the ordered member ids from the
    // previous step, and Edit carries the row whose interval changes.
    var intervalPick by remember { mutableStateOf<IntervalPick?>(null) }

    Scaffold(topBar = { SettingsBar("回家看看", onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            SettingSwitchRow("节假日前提醒回家", ui.holidayNudge, viewModel::setHolidayNudge)
            // The empty-state text appears together with the add button below, so the user can
            // still add a home.
            if (ui.homes.isEmpty()) Text("还没有设置要常回的家", Modifier.padding(16.dp))
            ui.homes.forEach { row ->
                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Text(row.label, style = MaterialTheme.typography.titleMedium)
                        // Tapping the members or frequency text opens the matching dialog in Edit
                        // mode for this row.
                        Text("家人：${row.memberValue}", Modifier.clickable { memberPick = MemberPick.Edit(row) }.padding(vertical = 6.dp))
                        Text("频率：${row.intervalLabel}", Modifier.clickable { intervalPick = IntervalPick.Edit(row) }.padding(vertical = 6.dp))
                        Text("上次回家：${row.lastVisitText}", style = MaterialTheme.typography.bodySmall)
                        // Deletes by planId immediately, with no confirmation step.
                        TextButton(onClick = { viewModel.deleteHome(row.planId) }) { Text("删除这个家") }
                    }
                }
            }
            // Starts the two-step add flow with nothing checked.
            Button(onClick = { memberPick = MemberPick.Add }, Modifier.padding(16.dp)) { Text("添加一个家") }
        }
    }

    memberPick?.let { pick ->
        val initial = (pick as? MemberPick.Edit)?.row?.memberIds.orEmpty()
        // Keyed on pick, so opening the dialog for a different row, or for Add, resets the checked
        // set. For Edit it starts from that row's members, and for Add it starts empty.
        var chosen by remember(pick) { mutableStateOf(initial.toSet()) }
        AlertDialog(
            onDismissRequest = { memberPick = null },
            title = { Text("这个家有谁") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    if (ui.candidates.isEmpty()) Text("还没有可选的家人")
                    ui.candidates.forEach { c ->
                        Row(
                            Modifier.fillMaxWidth().testTag("candidate").clickable {
                                // Toggles the tapped id: it is removed if already chosen and added
                                // otherwise. Because chosen is a Set, no id can appear twice.
                                chosen = if (c.personId in chosen) chosen - c.personId else chosen + c.personId
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onCheckedChange is null so that the row's clickable is the only
                            // toggle, and one tap cannot flip the box twice.
                            Checkbox(checked = c.personId in chosen, onCheckedChange = null)
                            Text(c.text)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = chosen.isNotEmpty(),
                    onClick = {
                        // 按候选顺序交出，父母在前的顺序随候选列表。
                        val ids = ui.candidates.map { it.personId }.filter { it in chosen }
                        when (pick) {
                            // Add saves nothing yet. This dialog closes (memberPick is cleared
                            // below) and the interval dialog opens with the ordered ids.
                            MemberPick.Add -> intervalPick = IntervalPick.Add(ids)
                            is MemberPick.Edit -> viewModel.updateMembers(pick.row.planId, ids)
                        }
                        memberPick = null
                    },
                ) { Text(if (pick == MemberPick.Add) "下一步" else "确定") }
            },
            dismissButton = { TextButton(onClick = { memberPick = null }) { Text("取消") } },
        )
    }

    // current is null for Add, so no radio button starts selected. For Edit it marks the row's
    // present interval.
    intervalPick?.let { pick ->
        val current = (pick as? IntervalPick.Edit)?.row?.intervalDays
        AlertDialog(
            onDismissRequest = { intervalPick = null },
            title = { Text("多久回一次") },
            text = {
                Column {
                    // Options and their labels come from HomeIntervals, in the order of
                    // HomeIntervals.ALL.
                    HomeIntervals.ALL.forEach { days ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                // A tap commits the choice at once. The dialog has no confirm
                                // button, only cancel.
                                when (pick) {
                                    is IntervalPick.Add -> viewModel.addHome(pick.memberIds, days)
                                    is IntervalPick.Edit -> viewModel.updateInterval(pick.row.planId, days)
                                }
                                // The pick is cleared after the view model call in both modes,
                                // which closes the dialog.
                                intervalPick = null
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onClick is null, so the row's clickable is the single handler for a
                            // choice.
                            RadioButton(selected = days == current, onClick = null)
                            Text(HomeIntervals.label(days))
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { intervalPick = null }) { Text("取消") } },
        )
    }
}
