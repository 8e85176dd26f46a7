/*
 * Records one to three births against a pregnancy. BirthScreen collects BirthViewModel state and
 * builds a remembered callback bundle. BirthContent then shows either a loading text, the finished
 * summary or the entry form. Errors appear as snackbars and are cleared after display. While a
 * baby row is linking to an existing member, a picker dialog lists the candidates. The form edits
 * babies by their key. The finished section adds a locally held weight to the text it builds for
 * copying.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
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
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.ui.task.CheckRow
import io.github.ixveren.jiarenxia.ui.task.ChoiceRow
import io.github.ixveren.jiarenxia.ui.task.DateField
import io.github.ixveren.jiarenxia.ui.task.MinuteField
import kotlinx.coroutines.launch


/**
 * 记录出生：每个宝宝新建或关联已有成员，填名字、性别、出生日期与时刻，可同时关联配偶为另一位家长；
 * 记好后生成新生儿信息（可复制），可打开「出生后要办的事」或分享给家人。
 */
@Composable
fun BirthScreen(
    onBack: () -> Unit,
    onOpenChecklist: (String) -> Unit,
    onShareFamily: () -> Unit,
    viewModel: BirthViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Remembered per view model, so the same bundle survives recompositions; onOpenChecklist and
    // onShareFamily are captured at first composition, and lambdas passed later are not picked up.
    val cb = remember(viewModel) {
        BirthCallbacks(
            onAddBaby = viewModel::addBaby,
            onRemoveBaby = viewModel::removeBaby,
            onSetNew = viewModel::setNew,
            onName = viewModel::updateName,
            onGender = viewModel::updateGender,
            onDate = viewModel::updateDate,
            onMinute = viewModel::updateMinute,
            onOpenPicker = viewModel::openPicker,
            onPicked = viewModel::onPicked,
            onDismissPicker = viewModel::dismissPicker,
            onToggleSpouse = viewModel::toggleSpouse,
            onSubmit = viewModel::submit,
            onOpenChecklist = onOpenChecklist,
            onShareFamily = onShareFamily,
            onErrorShown = viewModel::onErrorShown,
        )
    }
    BirthContent(ui, cb, onBack)
}

@Composable
private fun BirthContent(ui: BirthUiState, cb: BirthCallbacks, onBack: () -> Unit) {
    val snackbar = remember { SnackbarHostState() }

    // Keyed on the message: showSnackbar suspends until the bar goes away, then onErrorShown
    // clears the error, so the same text can trigger the snackbar again later.
    LaunchedEffect(ui.error) {
        val e = ui.error ?: return@LaunchedEffect
        snackbar.showSnackbar(e)
        cb.onErrorShown()
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                Text(if (ui.append) "补记宝宝" else "记录出生", style = MaterialTheme.typography.headlineSmall)
            }
            val done = ui.done
            // Loading wins over everything else. The local done copy lets the non-null branch pass
            // a plain list.
            when {
                ui.loading -> Text("加载中…")
                done != null -> DoneSection(done, ui, cb, snackbar)
                else -> FormSection(ui, cb)
            }
        }
    }

    // Shown while a baby row awaits a pick; with no items the message appears above an empty list.
    if (ui.pickingKey != null) {
        AlertDialog(
            onDismissRequest = cb.onDismissPicker,
            title = { Text("选择已有成员") },
            text = {
                if (ui.pickerItems.isEmpty()) Text("没有可以关联的成员")
                LazyColumn {
                    // Lazy list keys must be unique, so each personId may appear only once in
                    // pickerItems.
                    items(ui.pickerItems, key = { it.personId }) { item ->
                        TextButton(onClick = { cb.onPicked(item) }) { Text(item.label) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = cb.onDismissPicker) { Text("取消") } },
        )
    }
}

@Composable
private fun FormSection(ui: BirthUiState, cb: BirthCallbacks) {
    if (ui.momName.isNotEmpty()) Text("妈妈：${ui.momName}")
    ui.babies.forEachIndexed { i, b ->
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("第 ${i + 1} 个宝宝", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // Removal is offered only when there is more than one baby, so this screen cannot
            // empty the list.
            if (ui.babies.size > 1) TextButton(onClick = { cb.onRemoveBaby(b.key) }) { Text("去掉") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            ChoiceRow("新建成员", b.isNew) { cb.onSetNew(b.key, true) }
            ChoiceRow("关联已有成员", !b.isNew) { cb.onSetNew(b.key, false) }
        }
        if (b.isNew) {
            OutlinedTextField(
                value = b.name,
                onValueChange = { cb.onName(b.key, it) },
                label = { Text("宝宝名字（小名也行）") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChoiceRow("男孩", b.gender == Gender.MALE) { cb.onGender(b.key, Gender.MALE) }
                ChoiceRow("女孩", b.gender == Gender.FEMALE) { cb.onGender(b.key, Gender.FEMALE) }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(b.existingLabel ?: "还没选", modifier = Modifier.weight(1f))
                TextButton(onClick = { cb.onOpenPicker(b.key) }) { Text("选择成员") }
            }
        }
        // 已有成员有公历生日时沿用档案里的日期。
        if (b.isNew || !b.existingHasSolar) {
            // A null date from the field is ignored, and the previous date stays.
            DateField("出生日期", b.birthDate, { d -> d?.let { cb.onDate(b.key, it) } })
        }
        MinuteField("出生时刻（可不填）", b.birthMinute, { m -> m?.let { cb.onMinute(b.key, it) } })
    }
    // The add button disappears at three babies, so three is the most this form creates.
    if (ui.babies.size < 3) {
        TextButton(onClick = cb.onAddBaby) { Text("再加一个宝宝") }
    }
    if (ui.spouseId != null) {
        // Only when a spouse exists; the word shown is "爸爸" when spouseIsFather is true, otherwise
        // "家长".
        CheckRow("同时记为宝宝的${if (ui.spouseIsFather) "爸爸" else "家长"}：${ui.spouseLabel.orEmpty()}", ui.spouseChecked) {
            cb.onToggleSpouse()
        }
    }
    // Enabled only when not submitting, the list is non-empty and every baby reports complete.
    Button(
        onClick = cb.onSubmit,
        enabled = !ui.submitting && ui.babies.isNotEmpty() && ui.babies.all { it.complete },
        modifier = Modifier.fillMaxWidth(),
    ) { Text("记下来") }
}

@Composable
private fun DoneSection(done: List<DoneBaby>, ui: BirthUiState, cb: BirthCallbacks, snackbar: SnackbarHostState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The weight lives only in this composable's remembered state; it is never sent to the view
    // model.
    var weight by remember { mutableStateOf("") }
    Text("已记下", style = MaterialTheme.typography.titleMedium)
    done.forEach { b ->
        Text(listOfNotNull(b.title, b.name).joinToString(" · "))
    }
    if (ui.kinLines.isNotEmpty()) {
        Text("宝宝的家人", style = MaterialTheme.typography.titleSmall)
        ui.kinLines.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
    HorizontalDivider(Modifier.padding(vertical = 8.dp))
    Text("新生儿信息", style = MaterialTheme.typography.titleMedium)
    OutlinedTextField(
        value = weight,
        onValueChange = { weight = it },
        label = { Text("体重（可不填）") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    // Rebuilt on every recomposition, so the text updates as the weight is typed.
    val news = BirthNewsText.body(done, weight)
    Text(news)
    // Copies the shown text as plain text, then launches the snackbar in this composition's scope,
    // since showing it suspends.
    TextButton(onClick = {
        context.getSystemService(ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText("新生儿信息", news))
        scope.launch { showCopiedSnackbar(snackbar) }
    }) { Text("复制新生儿信息") }
    // The checklist link appears only when the view model has a checklist id.
    ui.checklistId?.let { id ->
        TextButton(onClick = { cb.onOpenChecklist(id) }) { Text("出生后要办的事") }
    }
    TextButton(onClick = cb.onShareFamily) { Text("分享给家人") }
}
