package io.github.ixveren.jiarenxia.ui.share

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.domain.PersonPickItem

/**
 * 导入别人共享的家人文件：输密码 → 选「我是谁」→ 整份替换导入，或合并进我的家谱（逐人核对）。
 */
@Composable
fun ShareImportScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    viewModel: ShareImportViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    LaunchedEffect(ui.error) {
        val e = ui.error ?: return@LaunchedEffect
        snackbar.showSnackbar(e)
        viewModel.onErrorShown()
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("导入共享的家人", style = MaterialTheme.typography.headlineSmall)
            if (ui.busy) Text("处理中…")
            when (ui.stage) {
                ShareImportUiState.Stage.PASSWORD -> PasswordStep(viewModel)
                ShareImportUiState.Stage.CONFIRM -> ConfirmStep(ui, viewModel, Modifier.weight(1f))
                ShareImportUiState.Stage.MERGE -> MergeStep(ui, viewModel, Modifier.weight(1f))
            }
        }
    }

    ConfirmDialogs(ui, viewModel)
    if (ui.done) {
        AlertDialog(
            onDismissRequest = onDone,
            title = { Text("导入完成") },
            text = { Text(if (ui.doneName.isNotEmpty()) "已导入，你是「${ui.doneName}」。" else "已合并到你的家谱。") },
            confirmButton = { TextButton(onClick = onDone) { Text("去看看") } },
        )
    }
}

@Composable
private fun PasswordStep(viewModel: ShareImportViewModel) {
    var pw by remember { mutableStateOf("") }
    Text("输入分享者设的密码")
    OutlinedTextField(
        value = pw,
        onValueChange = { pw = it },
        label = { Text("密码") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
    )
    Button(onClick = { viewModel.open(pw.toCharArray()) }, enabled = pw.isNotEmpty()) { Text("打开") }
}

@Composable
private fun ConfirmStep(ui: ShareImportUiState, viewModel: ShareImportViewModel, modifier: Modifier) {
    val plan = ui.plan ?: return
    Text("文件里有 ${plan.persons.size} 位家人。你是其中哪一位？")
    LazyColumn(modifier) {
        items(ui.candidates, key = { it.personId }) { c ->
            Row(Modifier.fillMaxWidth().clickable { viewModel.select(c.personId) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = c.personId == ui.selectedId, onClick = { viewModel.select(c.personId) })
                Text(c.label)
            }
        }
    }
    TextButton(onClick = viewModel::openNewSelf) { Text("我不在里面") }
    if (ui.canMerge) {
        Text("可以直接并入你的家：新增 ${ui.mergeNewCount} 位，对上 ${ui.mergedNames.joinToString("、")}")
        Button(onClick = viewModel::askMerge, enabled = !ui.busy) { Text("并入我的家") }
    }
    if (ui.hasExisting && ui.localSelfId != null) {
        OutlinedButton(onClick = viewModel::enterMerge, enabled = ui.selectedId != null && !ui.busy) { Text("合并到我的家谱（逐人核对）") }
    }
    Button(onClick = viewModel::confirmImport, enabled = ui.selectedId != null && !ui.busy) {
        Text(if (ui.hasExisting) "整份导入（替换本机）" else "导入")
    }
}

@Composable
private fun MergeStep(ui: ShareImportUiState, viewModel: ShareImportViewModel, modifier: Modifier) {
    val plan = ui.mergePlan
    if (plan == null) { Text("正在比对…"); return }
    var picking by remember { mutableStateOf<String?>(null) }
    val remoteOf = plan.mapping.entries.associate { (remote, local) -> local to remote }
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (plan.nothingToShow() && ui.mergeNewAliases <= 0) Text("两边的家人已经一致，没有要合并的。")
        if (plan.newPersons.isNotEmpty()) Text("新增家人", style = MaterialTheme.typography.titleMedium)
        plan.newPersons.forEach { p ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${p.name}（${ui.newPersonTitles[p.id] ?: ""}）", Modifier.weight(1f))
                remoteOf[p.id]?.let { remote -> TextButton(onClick = { picking = remote }) { Text("是我家已有的人") } }
            }
        }
        ui.manualPicks.forEach { (remote, localName) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("已指认为 $localName", Modifier.weight(1f))
                TextButton(onClick = { viewModel.unpickAsLocal(remote) }) { Text("撤销") }
            }
        }
        if (plan.candidates.isNotEmpty()) Text("可能是同一个人", style = MaterialTheme.typography.titleMedium)
        plan.candidates.forEach { c ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${c.remoteName} / ${c.localName}（${c.desc}）", Modifier.weight(1f))
                TextButton(onClick = { viewModel.toggleCandidate(c.remoteId) }) { Text("是同一人") }
            }
        }
        if (plan.conflicts.isNotEmpty()) Text("资料不一致（打开用对方的）", style = MaterialTheme.typography.titleMedium)
        plan.conflicts.forEach { f ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${f.personName} ${f.fieldLabel}：${f.localValue} / ${f.remoteValue}", Modifier.weight(1f))
                Switch(checked = f.takeRemote, onCheckedChange = { viewModel.chooseConflict(f.key, it) })
            }
        }
        plan.relationConflicts.forEach { Text("${it.desc}：${it.reason}") }
        if (ui.mergeNewAliases > 0) Text("另认出 ${ui.mergeNewAliases} 位同一人")
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(
            onClick = viewModel::confirmMergeImport,
            enabled = !ui.busy && (plan.hasWrites() || ui.mergeNewAliases > 0),
        ) { Text("确认合并") }
        OutlinedButton(onClick = viewModel::finishMerge) { Text("不合并，结束") }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = viewModel::exitMerge) { Text("返回上一步") }
        if (ui.hasConfirmed) TextButton(onClick = viewModel::mergeReplace) { Text("改为整份替换") }
    }
    picking?.let { remote ->
        PickDialog("Ta 是你家里的…", ui.mergeLocalItems, onDismiss = { picking = null }) {
            viewModel.pickAsLocal(remote, it.personId); picking = null
        }
    }
}

/** 确认阶段的追问、预览、替换确认、自动合并确认、「我不在里面」。 */
@Composable
private fun ConfirmDialogs(ui: ShareImportUiState, viewModel: ShareImportViewModel) {
    val plan = ui.importPlan ?: ui.plan
    when {
        ui.adoptSiblingId != null -> AlertDialog(
            onDismissRequest = {},
            title = { Text("父母也一样吗？") },
            text = { Text("${ui.adoptSiblingName} 的父母也是你的父母吗？") },
            confirmButton = { TextButton(onClick = { viewModel.answerAdopt(true) }) { Text("是") } },
            dismissButton = { TextButton(onClick = { viewModel.answerAdopt(false) }) { Text("不是") } },
        )
        ui.coParentId != null -> AlertDialog(
            onDismissRequest = {},
            title = { Text("另一位家长") },
            text = { Text("${ui.coParentName} 也是你的${ui.coParentRole}吗？") },
            confirmButton = { TextButton(onClick = { viewModel.answerCoParent(true) }) { Text("是") } },
            dismissButton = { TextButton(onClick = { viewModel.answerCoParent(false) }) { Text("不是") } },
        )
        ui.preview != null -> AlertDialog(
            onDismissRequest = viewModel::cancelPreview,
            title = { Text(if (ui.previewName.isNotEmpty()) "以「${ui.previewName}」看家人" else "导入后你会看到") },
            text = {
                Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                    ui.preview.lines.forEach { Text("${it.title}：${it.name}") }
                    if (ui.preview.unresolved > 0) Text("另有 ${ui.preview.unresolved} 人算不出称谓")
                }
            },
            confirmButton = { TextButton(onClick = viewModel::confirmPreview) { Text("确认导入") } },
            dismissButton = { TextButton(onClick = viewModel::cancelPreview) { Text("再看看") } },
        )
        ui.confirmReplace -> AlertDialog(
            onDismissRequest = { viewModel.answerReplace(false) },
            title = { Text("替换本机资料？") },
            text = { Text("导入会用文件里的家人替换本机现有的全部资料。") },
            confirmButton = { TextButton(onClick = { viewModel.answerReplace(true) }) { Text("替换") } },
            dismissButton = { TextButton(onClick = { viewModel.answerReplace(false) }) { Text("取消") } },
        )
        ui.showMergeConfirm -> AlertDialog(
            onDismissRequest = viewModel::dismissMerge,
            title = { Text("并入我的家") },
            text = { Text("新增 ${ui.mergeNewCount} 位家人，本机已有的资料不会被改动。") },
            confirmButton = { TextButton(onClick = viewModel::confirmMerge) { Text("并入") } },
            dismissButton = { TextButton(onClick = viewModel::dismissMerge) { Text("取消") } },
        )
        ui.showNewSelf && plan != null -> NewSelfDialog(ui.candidates, viewModel)
        ui.showBridge -> BridgeDialog(ui, viewModel)
    }
}

/** 我不在文件里：填上自己，挂到文件里某人身上。 */
@Composable
private fun NewSelfDialog(people: List<PersonPickItem>, viewModel: ShareImportViewModel) {
    var name by remember { mutableStateOf("") }
    var anchor by remember { mutableStateOf<PersonPickItem?>(null) }
    AlertDialog(
        onDismissRequest = viewModel::dismissNewSelf,
        title = { Text("我是这里的谁") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("我的名字") }, singleLine = true)
                val a = anchor
                if (a == null) {
                    Text("我是谁的家人？")
                    people.forEach { p -> Text(p.label, Modifier.fillMaxWidth().clickable { anchor = p }.padding(vertical = 8.dp)) }
                } else {
                    Text("我是 ${a.name} 的…")
                    RelationRole.entries.forEach { role ->
                        Text(role.label, Modifier.fillMaxWidth().clickable(enabled = name.isNotBlank()) {
                            viewModel.confirmNewSelf(name.trim(), a.personId, role)
                        }.padding(vertical = 8.dp))
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = viewModel::dismissNewSelf) { Text("取消") } },
    )
}

/** 文件里没有本机的人：指认文件里某人是我家的谁，或是我的什么亲属。 */
@Composable
private fun BridgeDialog(ui: ShareImportUiState, viewModel: ShareImportViewModel) {
    var remote by remember { mutableStateOf<PersonPickItem?>(null) }
    AlertDialog(
        onDismissRequest = viewModel::dismissAnchorPick,
        title = { Text("和文件里的谁有关系？") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                val r = remote
                if (r == null) {
                    ui.candidates.forEach { p -> Text(p.label, Modifier.fillMaxWidth().clickable { remote = p }.padding(vertical = 8.dp)) }
                } else {
                    Text("${r.name} 就是我家的：")
                    ui.mergeLocalItems.forEach { l ->
                        Text(l.label, Modifier.fillMaxWidth().clickable { viewModel.confirmAnchorPick(r.personId, l.personId) }.padding(vertical = 8.dp))
                    }
                    Text("或者 ${r.name} 是我的：")
                    RelationRole.entries.forEach { role ->
                        Text(role.label, Modifier.fillMaxWidth().clickable { viewModel.confirmBridge(r.personId, role) }.padding(vertical = 8.dp))
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = viewModel::dismissAnchorPick) { Text("取消") } },
    )
}

@Composable
private fun PickDialog(title: String, items: List<PersonPickItem>, onDismiss: () -> Unit, onPick: (PersonPickItem) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                items.forEach { p -> Text(p.label, Modifier.fillMaxWidth().clickable { onPick(p) }.padding(vertical = 8.dp)) }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
