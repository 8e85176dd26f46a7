/*
 * Builds the task editing screen. The stateful entry point reads the view model's UI state and
 * wraps its setters in one callbacks object, and a stateless content composable draws the form
 * from that state. Every edit goes to the view model and comes back through ui. The screen itself
 * keeps only the dialog flags, the snackbar host and a scroll helper for the note field. Errors
 * appear as a snackbar and are then cleared through the view model, and the screen leaves through
 * onBack once the state says the task was saved or deleted.
 */
package io.github.ixveren.jiarenxia.ui.task

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.reminder.TaskTemplates
import kotlinx.coroutines.launch

/** 可选的提前天数（与各类模板的默认值合在一起列出）。 */
private val OFFSET_CHOICES = listOf(0, 1, 3, 7, 15, 30, 60)

/**
 * 家事编辑：类型、关联的人、标题、日期、重复、提前提醒、提醒时刻、金额、备注、开关；保存 / 删除后返回。
 */
@Composable
fun TaskEditScreen(
    onBack: () -> Unit,
    viewModel: TaskEditViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so updates pause while the screen is not at least
    // STARTED.
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Keyed on viewModel, so the callbacks object, made of method references bound to it, is built
    // once per view model rather than on every recomposition.
    val cb = remember(viewModel) {
        TaskEditCallbacks(
            onKind = viewModel::setKind,
            onPerson = viewModel::setPerson,
            onTitle = viewModel::setTitle,
            onDate = viewModel::setDate,
            onRepeat = viewModel::setRepeat,
            onOffset = viewModel::toggleOffset,
            onRemindMinutes = viewModel::setRemindMinutes,
            onAmount = viewModel::setAmount,
            onNote = viewModel::setNote,
            onEnabled = viewModel::setEnabled,
            onSave = viewModel::save,
            onDelete = viewModel::delete,
            onDismissError = viewModel::dismissError,
        )
    }
    // Restarts whenever either flag changes and navigates back as soon as one of them is true; a
    // change that leaves both false does nothing.
    LaunchedEffect(ui.saved, ui.deleted) { if (ui.saved || ui.deleted) onBack() }
    TaskEditContent(ui, cb, onBack)
}

@Composable
private fun TaskEditContent(ui: TaskEditUiState, cb: TaskEditCallbacks, onBack: () -> Unit) {
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Tied to the note field through the bringIntoViewRequester modifier below.
    val noteRequester = remember { BringIntoViewRequester() }
    // Dialog flags use plain remember, so they are not saved across activity recreation.
    var pickPerson by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }

    // Keyed on the message. showSnackbar suspends until the snackbar goes away, and only then is
    // the error cleared. If a new error arrives first, the effect restarts with it; the cleared
    // null ends the effect at once.
    LaunchedEffect(ui.error) {
        val e = ui.error ?: return@LaunchedEffect
        snackbar.showSnackbar(e)
        cb.onDismissError()
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                Text(
                    if (ui.taskId == null) "新建事项" else "编辑事项",
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
            // 孕期产检固定为体检类，不再选类型。
            if (ui.pregnancyId == null) {
                Text("类型", style = MaterialTheme.typography.titleSmall)
                // One ChoiceRow per template, selected when its kind equals ui.kind.
                TaskTemplates.ALL.forEach { tpl ->
                    ChoiceRow(tpl.displayName, ui.kind == tpl.kind) { cb.onKind(tpl.kind) }
                }
            }
            // Hint for the current template, shown only when non-empty.
            if (ui.templateHint.isNotEmpty()) Text(ui.templateHint, style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("关联的人：${ui.personLabel()}", modifier = Modifier.weight(1f))
                // Opens the person dialog that is drawn after the Scaffold.
                TextButton(onClick = { pickPerson = true }) { Text("选择") }
            }
            OutlinedTextField(
                value = ui.title,
                onValueChange = cb.onTitle,
                label = { Text("标题") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // DateField is not nullable here, so blank input never reports; the let forwards only
            // non-null dates to onDate.
            DateField("日期", ui.anchorDate, { d -> d?.let(cb.onDate) })
            Text("重复", style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Three fixed repeat choices, each pairing a TaskRepeat with its label.
                listOf(TaskRepeat.NONE to "不重复", TaskRepeat.MONTHLY to "每月", TaskRepeat.YEARLY to "每年").forEach { (r, label) ->
                    ChoiceRow(label, ui.repeat == r) { cb.onRepeat(r) }
                }
            }
            // The fixed choices are merged with the task's current offsets, de-duplicated and
            // sorted, so an unusual offset still gets a row. With offsets [10, 3], the rows are 0,
            // 1, 3, 7, 10, 15, 30 and 60, with 3 and 10 checked. Tapping a row toggles that day
            // count, and 0 is labelled as the same day.
            Text("提前提醒", style = MaterialTheme.typography.titleSmall)
            (OFFSET_CHOICES + ui.offsets).distinct().sorted().forEach { d ->
                CheckRow(if (d == 0) "当天" else "提前 $d 天", d in ui.offsets) { cb.onOffset(d) }
            }
            // Optional time of day; clearing the text reports null.
            MinuteField("提醒时刻（可不填）", ui.remindMinutes, cb.onRemindMinutes)
            // The amount stays raw text in state and goes straight to the view model; nothing is
            // parsed here.
            OutlinedTextField(
                value = ui.amountText,
                onValueChange = cb.onAmount,
                label = { Text("金额（元）") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // When the note field gains focus, a coroutine from the screen scope passes
            // noteRequester to requestBringIntoView; the isFocused check ignores focus loss.
            OutlinedTextField(
                value = ui.note,
                onValueChange = cb.onNote,
                label = { Text("备注") },
                modifier = Modifier.fillMaxWidth()
                    .bringIntoViewRequester(noteRequester)
                    .onFocusEvent { if (it.isFocused) scope.launch { requestBringIntoView(noteRequester) } },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("提醒开启", modifier = Modifier.weight(1f))
                Switch(checked = ui.enabled, onCheckedChange = cb.onEnabled)
            }
            ui.lastDoneDate?.let { Text("上次办完：$it", style = MaterialTheme.typography.bodySmall) }
            // Disabled while ui.saving is true, so a second tap cannot start another save.
            Button(onClick = cb.onSave, enabled = !ui.saving, modifier = Modifier.fillMaxWidth()) { Text("保存") }
            // Delete appears only for a task that already has an id.
            if (ui.taskId != null) {
                TextButton(onClick = { confirmDelete = true }) { Text("删除事项") }
            }
        }
    }

    // Person picker: the first entry reports null, meaning the whole family, and then there is one
    // entry per person, passed by id. Any choice or a dismissal clears pickPerson. There is no
    // confirm button because a tap picks directly.
    if (pickPerson) {
        AlertDialog(
            onDismissRequest = { pickPerson = false },
            title = { Text("关联的人") },
            text = {
                LazyColumn {
                    item {
                        TextButton(onClick = { cb.onPerson(null); pickPerson = false }) { Text("全家（不关联）") }
                    }
                    items(ui.persons) { p ->
                        TextButton(onClick = { cb.onPerson(p.personId); pickPerson = false }) { Text(p.label) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { pickPerson = false }) { Text("取消") } },
        )
    }
    // The flag is cleared before onDelete, so the dialog closes at once; leaving the screen waits
    // for ui.deleted.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("删除这件事？") },
            confirmButton = { TextButton(onClick = { confirmDelete = false; cb.onDelete() }) { Text("删除") } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("取消") } },
        )
    }
}
