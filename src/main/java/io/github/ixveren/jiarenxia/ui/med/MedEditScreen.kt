/*
 * Edits one medication record. MedEditScreen binds the view model's setters and actions into one
 * MedEditCallbacks bundle, navigates back once a save or delete is reported, and hands rendering
 * to MedEditContent. MedEditContent reads only MedEditUiState and sends every edit through the
 * callbacks. It keeps just two pieces of local state: the time being typed and the
 * delete-confirmation flag. Effects turn errors into snackbars that are cleared after showing, and
 * raise the course-ended hint for an already-ended record. A long-term confirmation dialog is
 * driven by view model state; the delete dialog is driven locally.
 */
package io.github.ixveren.jiarenxia.ui.med

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.domain.ask.AskText
import io.github.ixveren.jiarenxia.domain.med.MedSchedule
import io.github.ixveren.jiarenxia.ui.task.CheckRow
import io.github.ixveren.jiarenxia.ui.task.ChoiceRow
import io.github.ixveren.jiarenxia.ui.task.DateField
import io.github.ixveren.jiarenxia.ui.task.minuteText
import io.github.ixveren.jiarenxia.ui.task.parseMinute
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * 用药记录编辑：药名、用途、剂量、规格、用法（疗程 / 长期 / 需要时）、服药时间、饭点、备注；
 * 已有记录可停用 / 恢复、复制给 AI 的提问、删除。保存或删除后返回。
 */
@Composable
fun MedEditScreen(
    onBack: () -> Unit,
    viewModel: MedEditViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Keyed on the view model, so the method references are built once per instance and the same
    // callback object is passed down on every recomposition.
    val cb = remember(viewModel) {
        MedEditCallbacks(
            onName = viewModel::setName,
            onPurpose = viewModel::setPurpose,
            onDose = viewModel::setDose,
            onSpec = viewModel::setSpec,
            onUsage = viewModel::setUsage,
            onCourseDaysText = viewModel::setCourseDaysText,
            onCoursePending = viewModel::setCoursePending,
            onRefillDate = viewModel::setRefillDate,
            onStartDate = viewModel::setStartDate,
            onAddTime = viewModel::addTime,
            onRemoveTime = viewModel::removeTime,
            onMeal = viewModel::setMeal,
            onNote = viewModel::setNote,
            onMarkStopped = viewModel::markStopped,
            onClearStopped = viewModel::clearStopped,
            onCourseEndedHint = viewModel::showCourseEndedHint,
            onSave = viewModel::save,
            onConfirmLongTerm = viewModel::confirmLongTermSave,
            onDismissLongTerm = viewModel::dismissLongTermConfirm,
            onDelete = viewModel::delete,
            onDismissError = viewModel::dismissError,
        )
    }
    // Keyed on both flags, so it re-runs when either changes. It navigates back as soon as either
    // one is true, including on first composition if the state already says saved or deleted.
    LaunchedEffect(ui.saved, ui.deleted) { if (ui.saved || ui.deleted) onBack() }
    MedEditContent(ui, cb, onBack)
}

@Composable
private fun MedEditContent(ui: MedEditUiState, cb: MedEditCallbacks, onBack: () -> Unit) {
    val context = LocalContext.current
    // The snackbar host state is remembered so that queued messages survive recomposition.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // One date is captured for the status check, the summary line and the copied question, so all
    // three agree.
    val today = remember { LocalDate.now() }
    // The HH:mm input is kept locally, not in the view model; it is cleared only after a
    // successful add.
    var timeText by remember { mutableStateOf("") }
    var confirmDelete by remember { mutableStateOf(false) }
    val existing = ui.existing

    // Keyed on the error text. showSnackbar suspends until the message leaves, then the error is
    // cleared. A new error arriving meanwhile restarts the effect and cancels the old display.
    // Clearing to null re-runs the effect, which returns at once.
    LaunchedEffect(ui.error) {
        val e = ui.error ?: return@LaunchedEffect
        snackbar.showSnackbar(e)
        cb.onDismissError()
    }
    // 疗程已到期的记录：打开时提示一次，实际是否停用由用户确认。
    LaunchedEffect(existing) {
        // The effect re-runs whenever ui.existing becomes a different value, rechecking its status
        // against the remembered date. It only asks the view model to show the hint and does not
        // change the record.
        if (existing != null && MedSchedule.statusOf(existing, today) == MedSchedule.Status.COURSE_ENDED) {
            cb.onCourseEndedHint()
        }
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                // A null medId means a new record; the same id also controls whether the delete
                // button appears further down.
                Text(if (ui.medId == null) "添加用药" else "编辑用药", style = MaterialTheme.typography.headlineSmall)
            }
            // The form is not shown until loading finishes, so the fields never briefly show
            // defaults before the stored values arrive.
            if (!ui.loaded) {
                Text("加载中…")
                return@Column
            }
            // The summary, stop or restore, and copy actions appear only for a record that already
            // exists in storage.
            if (existing != null) {
                Text(MedSchedule.summaryOf(existing, today).mainLine, style = MaterialTheme.typography.bodyMedium)
                if (ui.courseEndedHint) {
                    Text("记录的疗程已到期，如果已经不吃了，可以点「停用」", style = MaterialTheme.typography.bodySmall)
                }
                Row {
                    // A null stoppedEpochDay means the medication is still being taken, so the row
                    // offers stop; otherwise it offers restore.
                    if (existing.stoppedEpochDay == null) {
                        TextButton(onClick = cb.onMarkStopped) { Text("停用") }
                    } else {
                        TextButton(onClick = cb.onClearStopped) { Text("恢复在吃") }
                    }
                    // The copy button appears only when askPerson is present. The question text is
                    // built from the stored record, not from unsaved edits in the fields below.
                    ui.askPerson?.let { ask ->
                        TextButton(onClick = {
                            val text = AskText.forMedication(ask.label, ask.age, existing, today)
                            context.getSystemService(ClipboardManager::class.java)
                                ?.setPrimaryClip(ClipData.newPlainText("提问", text))
                            scope.launch { showCopiedSnackbar(snackbar) }
                        }) { Text("复制提问") }
                    }
                }
            }
            // Each text field shows the view model's value and sends every keystroke straight
            // back, so the view model is the only holder of the text.
            OutlinedTextField(
                value = ui.name, onValueChange = cb.onName, label = { Text("药名") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = ui.purpose, onValueChange = cb.onPurpose, label = { Text("用途（可不填）") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = ui.dose, onValueChange = cb.onDose, label = { Text("每次剂量（可不填）") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = ui.spec, onValueChange = cb.onSpec, label = { Text("规格（可不填）") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            Text("怎么吃", style = MaterialTheme.typography.titleSmall)
            // Acts as a radio group: a row is selected when ui.usage equals its value, and a tap
            // sends that value.
            listOf(
                MedUsage.SHORT_COURSE to "短期疗程",
                MedUsage.LONG_TERM to "长期吃",
                MedUsage.AS_NEEDED to "需要时吃",
            ).forEach { (u, label) ->
                ChoiceRow(label, ui.usage == u) { cb.onUsage(u) }
            }
            // The course fields appear only for a short course. Checking "still unknown" disables
            // the days field but keeps its text.
            if (ui.usage == MedUsage.SHORT_COURSE) {
                OutlinedTextField(
                    value = ui.courseDaysText, onValueChange = cb.onCourseDaysText, label = { Text("疗程天数") },
                    singleLine = true, enabled = !ui.coursePending, modifier = Modifier.fillMaxWidth(),
                )
                CheckRow("疗程还没问清楚", ui.coursePending, cb.onCoursePending)
            }
            if (ui.usage == MedUsage.LONG_TERM) {
                // The refill date is only offered for long-term use and may be cleared, because
                // nullable is true.
                DateField("下次拿药日期（可不填）", ui.refillDate, cb.onRefillDate, nullable = true)
            }
            // The lambda drops null, so the start date can be changed but never cleared from this
            // field.
            DateField("开始日期", ui.startDate, { d -> d?.let(cb.onStartDate) })
            // Dose times are hidden for as-needed use; hiding them here leaves ui.times itself
            // untouched.
            if (ui.usage != MedUsage.AS_NEEDED) {
                Text("服药时间", style = MaterialTheme.typography.titleSmall)
                // Each stored value m is shown through minuteText and passed unchanged to
                // onRemoveTime.
                ui.times.forEach { m ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(minuteText(m), modifier = Modifier.weight(1f))
                        TextButton(onClick = { cb.onRemoveTime(m) }) { Text("删除 ${minuteText(m)}") }
                    }
                }
                // The add row disappears once MED_TIMES_MAX times exist, so no more can be
                // entered.
                if (ui.times.size < MED_TIMES_MAX) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = timeText, onValueChange = { timeText = it }, label = { Text("时间 HH:mm") },
                            singleLine = true, modifier = Modifier.weight(1f),
                        )
                        // The button is enabled only when the text parses. The click parses again,
                        // adds the value and then clears the input.
                        TextButton(
                            onClick = { parseMinute(timeText)?.let { cb.onAddTime(it); timeText = "" } },
                            enabled = parseMinute(timeText) != null,
                        ) { Text("添加时间") }
                    }
                }
            }
            Text("饭前饭后", style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The null entry stands for no meal constraint and is selected when ui.meal is
                // null.
                listOf(null to "不限", MedMeal.BEFORE to "饭前", MedMeal.AFTER to "饭后", MedMeal.WITH to "随餐")
                    .forEach { (m, label) -> ChoiceRow(label, ui.meal == m) { cb.onMeal(m) } }
            }
            // The label only displays MED_NOTE_MAX; every change is passed through to onNote as it
            // is typed.
            OutlinedTextField(
                value = ui.note, onValueChange = cb.onNote, label = { Text("备注（最多 $MED_NOTE_MAX 字）") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Disabled while a save is in progress, so repeated taps cannot start overlapping
            // saves.
            Button(onClick = cb.onSave, enabled = ui.canSave && !ui.saving, modifier = Modifier.fillMaxWidth()) {
                Text("保存")
            }
            if (ui.medId != null) {
                TextButton(onClick = { confirmDelete = true }) { Text("删除这条用药") }
            }
        }
    }

    // Shown only while the view model sets confirmLongTerm. Confirm calls confirmLongTermSave;
    // cancel or tapping outside calls dismissLongTermConfirm.
    if (ui.confirmLongTerm) {
        AlertDialog(
            onDismissRequest = cb.onDismissLongTerm,
            title = { Text("记为长期吃？") },
            text = { Text("长期吃的药请按医生或药师的意见记录。") },
            confirmButton = { TextButton(onClick = cb.onConfirmLongTerm) { Text("确认长期吃") } },
            dismissButton = { TextButton(onClick = cb.onDismissLongTerm) { Text("取消") } },
        )
    }
    // The flag is reset before onDelete is called. The resulting ui.deleted then triggers the
    // navigate-back effect in MedEditScreen.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("删除这条用药？") },
            confirmButton = { TextButton(onClick = { confirmDelete = false; cb.onDelete() }) { Text("删除") } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("取消") } },
        )
    }
}
