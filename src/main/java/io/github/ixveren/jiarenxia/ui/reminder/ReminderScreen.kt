/*
 * Builds the reminders tab from ReminderViewModel.ui. A header holds the create and export actions
 * and links to three settings screens. Below it, a lazy list is grouped into today, the next 30
 * days, later, and done. Messages arrive through viewModel.snack and are shown one at a time, with
 * an optional undo that calls undoDone. Export is a two-step handoff: ExportDialog stores a range
 * in pendingRange, then the system create-document picker returns a uri and exportRemindersCsv
 * writes the file. Birthday rows can open an SMS app with a default blessing or place a call
 * through dialWithPreCall.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.domain.BirthdayBlessing
import io.github.ixveren.jiarenxia.domain.DateRow
import io.github.ixveren.jiarenxia.domain.tomb.TombEvent
import io.github.ixveren.jiarenxia.reminder.BirthdayRow
import io.github.ixveren.jiarenxia.reminder.smsIntent
import io.github.ixveren.jiarenxia.ui.common.ContactPromptDialog
import io.github.ixveren.jiarenxia.ui.common.PreCallDialog
import io.github.ixveren.jiarenxia.ui.common.PreCallRequest
import io.github.ixveren.jiarenxia.ui.common.rememberNotificationPermissionRequester
import io.github.ixveren.jiarenxia.ui.common.rememberPendingContactPrompt
import java.time.LocalDate
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * 「家事」Tab：今天与未来 30 天的生日、纪念日、扫墓日、家事、该联系的人与该回的家；
 * 可标记办完（可撤销）、记一次联系 / 回家、发生日祝福短信、导出 CSV。
 */
@Composable
fun ReminderScreen(
    onOpenPerson: (String) -> Unit,
    onOpenTaskEdit: (String) -> Unit,
    onCreateTask: (String?) -> Unit,
    onOpenReminderSettings: () -> Unit,
    onOpenTombSettings: () -> Unit,
    onOpenHomeSettings: () -> Unit,
    viewModel: ReminderViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one host survives recomposition. Both the message collector and locally
    // launched messages post to it.
    val snackbar = remember { SnackbarHostState() }
    // Handed to dialWithPreCall. Whenever it is non-null, PreCallDialog is shown near the end of
    // this function.
    val preCall = remember { mutableStateOf<PreCallRequest?>(null) }
    // Holds a pending contact prompt taken from viewModel.appEvents. When non-null,
    // ContactPromptDialog is shown so the call can be logged.
    val contactPrompt = rememberPendingContactPrompt(viewModel.appEvents)
    val notificationPermission = rememberNotificationPermissionRequester()
    var showExport by remember { mutableStateOf(false) }
    // A non-null row opens the dialog that asks how contact with that person was made.
    var logContactFor by remember { mutableStateOf<ContactDueRow?>(null) }
    // 选好的导出范围：起、止、是否含已逾期
    val pendingRange: MutableState<Triple<LocalDate, LocalDate, Boolean>?> = remember { mutableStateOf(null) }
    // The launcher callback receives only the uri, so the range chosen earlier is read from
    // pendingRange. A null uri (picker cancelled) writes nothing.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) scope.launch { exportRemindersCsv(pendingRange, viewModel, context, uri, snackbar) }
    }

    // 逐条收消息：清空消息不会打断正在显示的 Snackbar。
    LaunchedEffect(viewModel) {
        // Each value pairs a text with an undoable flag. It is marked consumed before showing, and
        // showSnackbar suspends until the snackbar closes, so later messages wait their turn.
        viewModel.snack.filterNotNull().collect { (text, undoable) ->
            viewModel.snackConsumed()
            val r = snackbar.showSnackbar(text, actionLabel = if (undoable) "撤销" else null)
            // Only a tap on the 撤销 action undoes. A timeout or swipe returns Dismissed and keeps
            // the change.
            if (r == SnackbarResult.ActionPerformed) viewModel.undoDone()
        }
    }

    // The label is the row title when set, otherwise the person's name. The default text differs
    // for ids in elderIds. Nothing happens when the person has no default number.
    val blessing: (BirthdayRow) -> Unit = { row ->
        val label = row.title ?: row.person.name
        ui.defaultNumbers[row.person.id]?.let { number ->
            val text = BirthdayBlessing.defaultText(label, row.person.id in ui.elderIds)
            // If no app handles the SMS intent, startActivity throws ActivityNotFoundException,
            // and a snackbar reports it instead.
            try {
                context.startActivity(smsIntent(number, text))
            } catch (_: ActivityNotFoundException) {
                scope.launch { snackbar.showSnackbar("未找到短信应用") }
            }
        }
    }
    // Like blessing, this does nothing without a default number. Otherwise it runs in a coroutine
    // from the screen's scope and receives preCall so it can ask for the pre-call dialog.
    val dial: (BirthdayRow) -> Unit = { row ->
        ui.defaultNumbers[row.person.id]?.let { number ->
            scope.launch {
                dialWithPreCall(viewModel, row.person, row.title ?: row.person.name, context, number, preCall)
            }
        }
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) takes the spare width, which pushes the two buttons to the end of the
                // row.
                Text("家事", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
                TextButton(onClick = { onCreateTask(null) }) { Text("新建事项") }
                TextButton(onClick = { showExport = true }) { Text("导出") }
            }
            Row(Modifier.padding(horizontal = 8.dp)) {
                TextButton(onClick = onOpenReminderSettings) { Text("提醒设置") }
                TextButton(onClick = onOpenTombSettings) { Text("扫墓设置") }
                TextButton(onClick = onOpenHomeSettings) { Text("回家设置") }
            }
            LazyColumn(Modifier.weight(1f)) {
                // The guide item shows while the flag is set. Its button passes
                // dismissReminderGuide to the notification permission requester.
                if (ui.showReminderGuide) {
                    item {
                        Column(Modifier.padding(16.dp)) {
                            Text("生日、纪念日和家事会在这里按日子排好，到日子前提醒你。")
                            TextButton(onClick = { notificationPermission.request(viewModel::dismissReminderGuide) }) { Text("知道了") }
                        }
                    }
                }
                // The 今天 and 未来 30 天 headers are always emitted, even with no rows. 以后 and 已办完
                // appear only when they have tasks.
                section("今天")
                items(ui.today) { BirthdayItem(it, onOpenPerson, blessing, dial) }
                items(ui.dateRowsToday) { DateItem(it, onOpenPerson) }
                items(ui.tombToday) { TombItem(it) }
                // Passing markDone shows the 办完 button. Finished tasks below pass null instead,
                // which hides it.
                items(ui.tasksToday) { TaskItem(it, onOpenTaskEdit, viewModel::markDone) }
                items(ui.contactDue) { row ->
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A null daysSinceLast shows 很多 in place of a count. Tapping the text
                        // opens that person.
                        Text("该联系${row.label}了（已 ${row.daysSinceLast ?: "很多"} 天）", Modifier.weight(1f).clickable { onOpenPerson(row.personId) })
                        TextButton(onClick = { logContactFor = row }) { Text("记一次联系") }
                    }
                }
                items(ui.homeDue) { row ->
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("该回${row.label}看看了", Modifier.weight(1f))
                        // Logs the visit by planId straight away, with no confirmation.
                        TextButton(onClick = { viewModel.logHomeVisit(row.planId) }) { Text("记一次回家") }
                    }
                }
                section("未来 30 天")
                items(ui.upcoming) { BirthdayItem(it, onOpenPerson, blessing, dial) }
                items(ui.dateRows) { DateItem(it, onOpenPerson) }
                items(ui.tombNext30) { TombItem(it) }
                items(ui.tasksNext30) { TaskItem(it, onOpenTaskEdit, viewModel::markDone) }
                if (ui.tasksLater.isNotEmpty()) {
                    section("以后")
                    items(ui.tasksLater) { TaskItem(it, onOpenTaskEdit, viewModel::markDone) }
                }
                if (ui.tasksDone.isNotEmpty()) {
                    section("已办完")
                    items(ui.tasksDone) { TaskItem(it, onOpenTaskEdit, null) }
                }
            }
        }
    }

    // On confirm, the dialog closes and the range is stored before the picker launches. The
    // suggested file name ends with today's date in LocalDate's ISO form.
    if (showExport) {
        ExportDialog(
            onDismiss = { showExport = false },
            onExport = { range ->
                showExport = false
                pendingRange.value = range
                exportLauncher.launch("家人侠-提醒-${LocalDate.now()}.csv")
            },
        )
    }
    logContactFor?.let { row ->
        AlertDialog(
            onDismissRequest = { logContactFor = null },
            title = { Text("和${row.label}怎么联系的？") },
            text = {
                Column {
                    // One button per ContactMethod entry. Picking one logs a contact for this
                    // person immediately and closes the dialog.
                    ContactMethod.entries.forEach { m ->
                        TextButton(onClick = {
                            viewModel.logContactNow(row.personId, m, null)
                            logContactFor = null
                        }) { Text(m.label) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { logContactFor = null }) { Text("取消") } },
        )
    }
    preCall.value?.let { req -> PreCallDialog(req, onDismiss = { preCall.value = null }) }
    // onLog passes the prompt together with the checked choices from the dialog, and dismissing
    // clears the pending prompt.
    contactPrompt.value?.let { p ->
        ContactPromptDialog(
            prompt = p,
            onLog = { checked -> viewModel.logCallContact(p, checked) },
            onDismiss = { contactPrompt.value = null },
        )
    }
}

/**
 * Adds a section header to the list as a single item.
 */
private fun LazyListScope.section(title: String) {
    item { Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(start = 16.dp, top = 12.dp)) }
}

/**
 * Maps 0 to 今天 and, for example, 3 to "3 天后". TaskItem handles negative counts itself before
 * calling this.
 */
private fun daysText(days: Int) = if (days == 0) "今天" else "$days 天后"

@Composable
private fun BirthdayItem(
    row: BirthdayRow,
    onOpenPerson: (String) -> Unit,
    onBless: (BirthdayRow) -> Unit,
    onDial: (BirthdayRow) -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f).clickable { onOpenPerson(row.person.id) }) {
            Text("${row.title ?: row.person.name}生日 · ${daysText(row.daysUntil)}")
            // The lunar part is appended only when lunarText is non-null, for example the solar
            // date followed by " · 农历" and the lunar text.
            Text("${row.nextSolar}${row.lunarText?.let { " · 农历$it" } ?: ""}", style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = { onBless(row) }) { Text("发祝福") }
        TextButton(onClick = { onDial(row) }) { Text("打电话") }
    }
}

@Composable
private fun DateItem(row: DateRow, onOpenPerson: (String) -> Unit) {
    // The whole column is clickable and opens the person the date belongs to.
    Column(Modifier.fillMaxWidth().clickable { onOpenPerson(row.personId) }.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text("${row.label} · ${daysText(row.daysUntil)}")
        Text("${row.occurrence}${row.yearLabel?.let { " · $it" } ?: ""}", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun TombItem(event: TombEvent) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text("${event.title} · ${event.date}")
        // The line of names is left out when the list is empty, and names are joined with 、.
        if (event.names.isNotEmpty()) Text("祭扫：${event.names.joinToString("、")}", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun TaskItem(row: TaskRow, onOpenTaskEdit: (String) -> Unit, onDone: ((TaskRow) -> Unit)?) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f).clickable { onOpenTaskEdit(row.task.id) }) {
            Text(row.task.title + (row.personLabel?.let { " · $it" } ?: ""))
            // Precedence is done, then overdue, then upcoming. For example, daysUntil -3 on an
            // open task shows "已过 3 天" followed by the due date.
            Text(
                if (row.task.done) "已办完" else if (row.daysUntil < 0) "已过 ${-row.daysUntil} 天 · ${row.dueDate}" else "${daysText(row.daysUntil)} · ${row.dueDate}",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A null onDone hides the button, which is how finished tasks are shown.
        if (onDone != null) TextButton(onClick = { onDone(row) }) { Text("办完") }
    }
}

/** 导出范围：30 天 / 90 天 / 自定义（yyyy-MM-dd），可含已逾期事项。 */
@Composable
private fun ExportDialog(
    onDismiss: () -> Unit,
    onExport: (Triple<LocalDate, LocalDate, Boolean>) -> Unit,
) {
    // Defaults to the 30-day preset with overdue tasks left out. The from and to texts are seeded
    // with today and today plus 30 and matter only for CUSTOM.
    var preset by remember { mutableStateOf(ExportRangePreset.DAYS_30) }
    var includeOverdue by remember { mutableStateOf(false) }
    // Read on every recomposition, so both presets always count from the current day.
    val today = LocalDate.now()
    var from by remember { mutableStateOf(today.toString()) }
    var to by remember { mutableStateOf(today.plusDays(30).toString()) }
    // Recomputed on each recomposition, and a null range disables the export button. For CUSTOM,
    // text that does not parse becomes null through runCatching, and so does an end a day before
    // the start. An equal start and end is accepted.
    val range: Triple<LocalDate, LocalDate, Boolean>? = when (preset) {
        ExportRangePreset.DAYS_30 -> Triple(today, today.plusDays(30), includeOverdue)
        ExportRangePreset.DAYS_90 -> Triple(today, today.plusDays(90), includeOverdue)
        ExportRangePreset.CUSTOM -> runCatching { Triple(LocalDate.parse(from), LocalDate.parse(to), includeOverdue) }
            .getOrNull()?.takeIf { !it.second.isBefore(it.first) }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("导出提醒表格") },
        text = {
            Column {
                ExportRangePreset.entries.forEach { p ->
                    Row(Modifier.clickable { preset = p }, verticalAlignment = Alignment.CenterVertically) {
                        // Both the radio button and its row set the preset, so a tap on either
                        // selects it.
                        RadioButton(selected = preset == p, onClick = { preset = p })
                        Text(p.label)
                    }
                }
                if (preset == ExportRangePreset.CUSTOM) {
                    OutlinedTextField(from, { from = it }, label = { Text("开始日期") }, singleLine = true)
                    OutlinedTextField(to, { to = it }, label = { Text("结束日期") }, singleLine = true)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The flag becomes the third element of the range triple for every preset.
                    Checkbox(checked = includeOverdue, onCheckedChange = { includeOverdue = it })
                    Text("包含已逾期")
                }
            }
        },
        confirmButton = {
            TextButton(enabled = range != null, onClick = { range?.let(onExport) }) { Text("开始导出") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
