/*
 * Shows one checklist and lets the user edit it. ChecklistScreen wraps the view model's actions in
 * a ChecklistCallbacks and navigates back once the checklist is deleted. ChecklistContent keeps
 * local state for the add target, the items being renamed or dated, and the delete confirmation.
 * It shows notices and errors as snackbars and lays out items by kind: birth-bag items under
 * template groups followed by user groups, postnatal items as cards from buildPostnatalCards.
 * group emits a header with an add button plus keyed rows, and ItemRow and TextDialog handle the
 * per-item actions.
 */
package io.github.ixveren.jiarenxia.ui.checklist

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.core.model.ChecklistItem
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.domain.checklist.ChecklistTemplates
import io.github.ixveren.jiarenxia.ui.task.DateField
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * 一份清单（待产包 / 出生后要办的事）：勾选、添加、改名、删除条目，给条目定跟进日期，删除整份清单。
 */
@Composable
fun ChecklistScreen(
    onBack: () -> Unit,
    onOpenTask: (String) -> Unit,
    viewModel: ChecklistViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Keyed on the view model, so the callbacks object is created once instead of on every
    // recomposition.
    val cb = remember(viewModel) {
        ChecklistCallbacks(
            onToggle = { item, checked -> viewModel.setChecked(item.id, checked) },
            onAddItem = viewModel::addItem,
            onRenameItem = { item, title -> viewModel.renameItem(item.id, title) },
            onDeleteItem = viewModel::deleteItem,
            onOpenTask = onOpenTask,
            onSetTaskDate = viewModel::setTaskDate,
            onDeleteChecklist = viewModel::deleteChecklist,
            onNoticeShown = viewModel::onNoticeShown,
            onErrorShown = viewModel::onErrorShown,
        )
    }
    // Runs each time ui.deleted changes and leaves the screen once deletion has happened.
    LaunchedEffect(ui.deleted) { if (ui.deleted) onBack() }
    ChecklistContent(ui, cb, onBack)
}

/** 打开外部链接；没有能打开的应用时由 [onNoApp] 提示。 */
private fun openLink(context: Context, url: String, onNoApp: () -> Unit) {
    try {
        // Opens the URL in whatever app handles it; the user is told when none exists.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (_: ActivityNotFoundException) {
        onNoApp()
    }
}

@Composable
private fun ChecklistContent(ui: ChecklistUiState, cb: ChecklistCallbacks, onBack: () -> Unit) {
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var addTarget by remember { mutableStateOf<AddTarget?>(null) }
    var renaming by remember { mutableStateOf<ChecklistItem?>(null) }
    var dating by remember { mutableStateOf<ChecklistItem?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }

    // showSnackbar suspends until the snackbar is gone, and only then is the notice cleared in the
    // view model.
    LaunchedEffect(ui.notice) {
        val n = ui.notice ?: return@LaunchedEffect
        snackbar.showSnackbar(n)
        cb.onNoticeShown()
    }
    // Errors use the same snackbar and are cleared the same way.
    LaunchedEffect(ui.error) {
        val e = ui.error ?: return@LaunchedEffect
        snackbar.showSnackbar(e)
        cb.onErrorShown()
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                Text(
                    ui.model?.checklist?.title.orEmpty(),
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.weight(1f),
                )
                // The delete action appears only once the checklist has loaded.
                if (ui.model != null) TextButton(onClick = { confirmDelete = true }) { Text("删除清单") }
            }
            val model = ui.model
            if (model == null) {
                // Tells loading apart from a checklist that no longer exists.
                Text(if (ui.loading) "加载中…" else "清单不存在", Modifier.padding(16.dp))
                return@Column
            }
            // For example, 3 of 10 items checked shows "已完成 3/10".
            Text(
                "已完成 ${model.items.count { it.checked }}/${model.items.size}",
                Modifier.padding(horizontal = 16.dp),
            )
            // Only postnatal rows get the date button.
            val row: @Composable (ChecklistItem) -> Unit = { item ->
                ItemRow(item, ui, cb, postnatal = model.checklist.kind == ChecklistKind.POSTNATAL,
                    onRename = { renaming = item }, onDate = { dating = item })
            }
            LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                when (model.checklist.kind) {
                    ChecklistKind.BIRTH_BAG -> {
                        item {
                            TextButton(onClick = {
                                openLink(context, ChecklistTemplates.BIRTH_BAG_SOURCE_URL) {
                                    scope.launch { showNoOpenAppSnackbar(snackbar) }
                                }
                            }) { Text("参考：${ChecklistTemplates.BIRTH_BAG_PUBLISHER}") }
                        }
                        // 模板组在前，用户自己加的组随后。
                        val groups = (ChecklistTemplates.groupsOf(model.checklist.kind) + model.items.map { it.groupName }).distinct()
                        // Each group gets a header and add button even with no items, so template
                        // groups always appear.
                        groups.forEach { g ->
                            group(g, g, model.items.filter { it.groupName == g }, row) {
                                addTarget = AddTarget(groupName = g, cardTitle = g, personId = null)
                            }
                        }
                    }
                    ChecklistKind.POSTNATAL -> {
                        item {
                            TextButton(onClick = {
                                openLink(context, ChecklistTemplates.POSTNATAL_PLATFORM_URL) {
                                    scope.launch { showNoOpenAppSnackbar(snackbar) }
                                }
                            }) { Text("国家政务服务平台") }
                        }
                        // Names and birth dates are looked up by id from the UI state.
                        buildPostnatalCards(model, { ui.personNames[it] }, { ui.birthDates[it] }).forEach { card ->
                            group(card.key, card.title, card.items, row) {
                                // The new item goes into the card's group and is linked to the
                                // card's person.
                                addTarget = AddTarget(groupName = card.groupName, cardTitle = card.title, personId = card.personId)
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirming adds the trimmed title, then closes the dialog.
    addTarget?.let { target ->
        TextDialog(
            title = "添加到「${target.cardTitle}」",
            initial = "",
            onDismiss = { addTarget = null },
            onConfirm = { cb.onAddItem(target.groupName, it, target.personId); addTarget = null },
        )
    }
    // The dialog starts from the item's current title.
    renaming?.let { item ->
        TextDialog(
            title = "改名",
            initial = item.title,
            onDismiss = { renaming = null },
            onConfirm = { cb.onRenameItem(item, it); renaming = null },
        )
    }
    dating?.let { item ->
        var date by remember(item.id) { mutableStateOf<LocalDate?>(item.taskId?.let { ui.tasks[it] }?.anchorDate ?: ui.today) }
        AlertDialog(
            onDismissRequest = { dating = null },
            title = { Text("跟进日期：${item.title}") },
            text = { DateField("日期", date, { date = it }) },
            confirmButton = {
                TextButton(
                    onClick = { date?.let { cb.onSetTaskDate(item, it) }; dating = null },
                    enabled = date != null,
                ) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { dating = null }) { Text("取消") } },
        )
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("删除整份清单？") },
            confirmButton = { TextButton(onClick = { confirmDelete = false; cb.onDeleteChecklist() }) { Text("删除") } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("取消") } },
        )
    }
}

private fun LazyListScope.group(
    key: String,
    title: String,
    items: List<ChecklistItem>,
    row: @Composable (ChecklistItem) -> Unit,
    onAdd: () -> Unit,
) {
    // The header key has a prefix so it stays apart from item-id keys in the same list.
    item(key = "header:$key") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            TextButton(onClick = onAdd) { Text("添加") }
        }
    }
    items(items, key = { it.id }) { row(it) }
}

@Composable
private fun ItemRow(
    item: ChecklistItem,
    ui: ChecklistUiState,
    cb: ChecklistCallbacks,
    postnatal: Boolean,
    onRename: () -> Unit,
    onDate: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // The whole row toggles the check state; the Checkbox has no handler of its own, so a tap
        // toggles only once.
        Row(
            Modifier.toggleable(value = item.checked, onValueChange = { cb.onToggle(item, it) }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(checked = item.checked, onCheckedChange = null)
            Column(Modifier.weight(1f)) {
                Text(item.title)
                item.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
        Row {
            // The linked task is shown only if it is present in ui.tasks.
            val task = item.taskId?.let { ui.tasks[it] }
            if (task != null) {
                TextButton(onClick = { cb.onOpenTask(task.id) }) { Text("跟进：${task.anchorDate}") }
            }
            // The label says "定日期" when no follow-up task exists yet and "改日期" otherwise.
            if (postnatal) TextButton(onClick = onDate) { Text(if (task == null) "定日期" else "改日期") }
            TextButton(onClick = onRename) { Text("改名") }
            TextButton(onClick = { cb.onDeleteItem(item) }) { Text("删除") }
        }
    }
}

@Composable
private fun TextDialog(title: String, initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The text starts from initial when the dialog enters composition. The dialog leaves
    // composition on dismiss, so reopening starts fresh.
    var text by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = { onConfirm(text.trim()) }, enabled = text.isNotBlank()) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
