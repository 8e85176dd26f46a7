/*
 * Builds the member form for three modes: creating "me", adding a relative, or editing an existing
 * member. It reads PersonEditViewModel.ui as lifecycle-aware state and renders it as one scrolling
 * column. Each user edit goes back to the view model through a PersonEditCallbacks bundle, and the
 * view model emits a new state. Three activity-result launchers bring an avatar image or a phone
 * contact back into the same flow. When state.done turns true the caller's onDone runs. Error,
 * spouse and common-children dialogs are drawn over the form whenever their state fields are
 * non-null.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PhoneLabel
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.domain.SharedParents
import io.github.ixveren.jiarenxia.domain.SiblingLineage
import io.github.ixveren.jiarenxia.ui.common.PickPhoneContact

/**
 * 成员信息页：建「我」（SELF）、新加亲属（NEW）、编辑已有成员（EDIT）。
 * 保存完成（含配偶 / 共同子女补问）后调用 [onDone]。
 */
@Composable
fun PersonEditScreen(
    mode: PersonEditMode,
    onDone: () -> Unit,
    onBack: () -> Unit,
    viewModel: PersonEditViewModel = hiltViewModel(),
) {
    // Keyed on mode, so init runs on first composition and again only when the mode changes, not
    // on every recomposition.
    LaunchedEffect(mode) { viewModel.init(mode) }
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Keyed on ui.done, so onDone fires once when done becomes true; it fires again only if done
    // goes back to false and then true.
    LaunchedEffect(ui.done) { if (ui.done) onDone() }

    // GetContent hands back null when the user cancels, and the let then skips onAvatar.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::onAvatar)
    }
    // Adds a new phone row from the chosen contact, as opposed to rowPicker below, which fills an
    // existing row.
    val contactPicker = rememberLauncherForActivityResult(PickPhoneContact()) { picked ->
        picked?.let { viewModel.addPhoneFromContact(it.name, it.number) }
    }
    // The launcher result carries no row identity, so the key of the row that opened the picker is
    // kept here across recompositions. It is set just before launch and cleared after every
    // result, including a cancelled one.
    val rowPickKey = remember { mutableStateOf<String?>(null) }
    val rowPicker = rememberLauncherForActivityResult(PickPhoneContact()) { picked ->
        val key = rowPickKey.value
        // Both checks are needed: a cancelled pick gives a null contact, and a null key means no
        // row launch is pending.
        if (picked != null && key != null) viewModel.pickPhoneForRow(key, picked.name, picked.number)
        rowPickKey.value = null
    }

    // Gathers every handler in one bundle so RelationBlock and LineageBlock need a single
    // parameter; the two save entries differ only in continueAdd.
    val callbacks = PersonEditCallbacks(
        onName = viewModel::onName,
        onGender = viewModel::onGender,
        onDeceased = viewModel::onDeceased,
        onSolarBirthday = viewModel::onSolarBirthday,
        onLunarBirthday = viewModel::onLunarBirthday,
        onConvert = viewModel::onConvert,
        onNote = viewModel::onNote,
        onSiblingRank = viewModel::onSiblingRank,
        onAddPhone = viewModel::addPhone,
        onImportContact = { viewModel.addPhoneFromContact(it.name, it.number) },
        onPickPhoneForRow = { key, c -> viewModel.pickPhoneForRow(key, c.name, c.number) },
        onUpdatePhone = viewModel::updatePhone,
        onRemovePhone = viewModel::removePhone,
        onSetPrimary = viewModel::setPrimary,
        onFocusHandled = viewModel::onFocusHandled,
        onMissingClick = viewModel::onMissingClick,
        onAnchor = viewModel::onAnchor,
        onRole = viewModel::onRole,
        onRemoveAvatar = viewModel::onRemoveAvatar,
        onPickAvatar = viewModel::onAvatar,
        onSave = { viewModel.save() },
        onSaveAndContinue = { viewModel.save(continueAdd = true) },
        lineage = LineageCallbacks(
            onLineage = viewModel::onLineage,
            onSharedParents = viewModel::onSharedParents,
            onPickFather = viewModel::onPickFather,
            onFatherUnsure = viewModel::onFatherUnsure,
            onLinkFather = viewModel::onLinkFather,
            onPickMother = viewModel::onPickMother,
            onMotherUnsure = viewModel::onMotherUnsure,
            onLinkMother = viewModel::onLinkMother,
            onMiddle = viewModel::onMiddle,
            onMiddleNone = viewModel::onMiddleNone,
            onTitleOnlyText = viewModel::onTitleOnlyText,
        ),
    )
    // 一次性焦点意图：本页不做跳转定位，收到即消费。
    LaunchedEffect(ui.focusTarget, ui.focusPhoneKey) {
        // Keyed on both fields, so a new target or a new phone key triggers the effect again; when
        // both are null nothing is consumed.
        if (ui.focusTarget != null || ui.focusPhoneKey != null) callbacks.onFocusHandled()
    }

    // Scroll is applied before padding, so the 16dp inset scrolls along with the content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text(
                when (ui.mode) {
                    PersonEditMode.SELF -> "先建立「我」"
                    PersonEditMode.NEW -> "添加家人"
                    PersonEditMode.EDIT -> "编辑资料"
                },
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // SELF mode renders at once without waiting for loaded. NEW and EDIT show a loading text
        // and leave the column early, but the dialogs after the column are still composed.
        if (!ui.loaded && ui.mode != PersonEditMode.SELF) { Text("加载中…"); return@Column }

        // The anchor, role and lineage choices apply only to a new relative, so EDIT and SELF skip
        // them.
        if (ui.mode == PersonEditMode.NEW) RelationBlock(ui, callbacks)

        // Any field listed in ui.fieldErrors is drawn in its error style; NAME, ANCHOR, ROLE and
        // LINEAGE are checked this way on this screen.
        TextField(
            value = ui.name, onValueChange = callbacks.onName, label = { Text("姓名") },
            isError = PersonEditField.NAME in ui.fieldErrors,
            modifier = Modifier.fillMaxWidth().testTag("edit_name"),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("性别")
            FilterChip(ui.gender == Gender.MALE, { callbacks.onGender(Gender.MALE) }, { Text("男") })
            FilterChip(ui.gender == Gender.FEMALE, { callbacks.onGender(Gender.FEMALE) }, { Text("女") })
        }
        // The deceased switch is hidden when the person being edited is "me".
        if (!ui.isSelf) Row(verticalAlignment = Alignment.CenterVertically) {
            Text("已故", Modifier.weight(1f))
            Switch(ui.deceased, callbacks.onDeceased)
        }

        // Each form's convert button passes its own calendar, so the solar form converts from
        // SOLAR; the tag prefix yields test tags such as "solar_on" and "solar_year".
        BirthdayForm("公历生日", "solar", ui.solarBirthday, lunar = false, callbacks.onSolarBirthday) {
            callbacks.onConvert(CalendarType.SOLAR)
        }
        BirthdayForm("农历生日", "lunar", ui.lunarBirthday, lunar = true, callbacks.onLunarBirthday) {
            callbacks.onConvert(CalendarType.LUNAR)
        }
        if (ui.birthdayConflict) Text("公历与农历生日对不上", color = MaterialTheme.colorScheme.error)

        Text("电话", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        // Every edit copies the row with one field changed and sends the whole row back under its
        // rowKey, so the view model replaces the row by key rather than by position.
        ui.phones.forEach { row ->
            Column(Modifier.padding(vertical = 4.dp)) {
                TextField(
                    value = row.number, onValueChange = { callbacks.onUpdatePhone(row.rowKey, row.copy(number = it)) },
                    label = { Text("号码") }, isError = row.error != null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth().testTag("phone_${row.rowKey}"),
                )
                row.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                row.notice?.let { Text(it) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // One chip per PhoneLabel entry; the chip matching the row's current label
                    // shows as selected.
                    PhoneLabel.entries.forEach { l ->
                        FilterChip(row.label == l, { callbacks.onUpdatePhone(row.rowKey, row.copy(label = l)) }, { Text(phoneLabelText(l)) })
                    }
                }
                Row {
                    TextButton(onClick = { callbacks.onSetPrimary(row.rowKey) }) { Text(if (row.isPrimary) "主号码" else "设为主号码") }
                    // The row key is stored before launching so the shared rowPicker callback
                    // knows which row to fill.
                    TextButton(onClick = { rowPickKey.value = row.rowKey; rowPicker.launch(Unit) }) { Text("从通讯录选") }
                    TextButton(onClick = { callbacks.onRemovePhone(row.rowKey) }) { Text("删除号码") }
                }
            }
        }
        Row {
            TextButton(onClick = callbacks.onAddPhone) { Text("添加电话") }
            TextButton(onClick = { contactPicker.launch(Unit) }) { Text("从通讯录导入") }
        }

        TextField(
            value = ui.siblingRank, onValueChange = callbacks.onSiblingRank, label = { Text("排行（第几）") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )
        TextField(
            value = ui.note, onValueChange = callbacks.onNote, label = { Text("备注") },
            modifier = Modifier.fillMaxWidth().testTag("edit_note"),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(if (ui.avatarUri != null || ui.avatarPath != null) "已有头像" else "无头像", Modifier.weight(1f))
            TextButton(onClick = { avatarPicker.launch("image/*") }) { Text("选头像") }
            if (ui.avatarUri != null || ui.avatarPath != null) TextButton(onClick = callbacks.onRemoveAvatar) { Text("删除头像") }
        }

        // Recomputed from the current state on every composition; an empty list hides the button.
        // Items are joined with the Chinese enumeration comma, e.g. name and role become
        // "还缺：姓名、称谓".
        val missing = viewModel.missingRequirements(ui)
        if (missing.isNotEmpty()) {
            TextButton(onClick = callbacks.onMissingClick) { Text("还缺：" + missing.joinToString("、")) }
        }
        // The effect is keyed on the notice text, so the view model is told once per distinct
        // notice that it has been shown.
        ui.savedNotice?.let {
            Text(it)
            LaunchedEffect(it) { viewModel.onSavedNoticeShown() }
        }
        Row(Modifier.padding(top = 12.dp)) {
            // Both save buttons are disabled while ui.saving is true, so a second save cannot
            // start from this screen during one in progress.
            Button(onClick = callbacks.onSave, enabled = !ui.saving) { Text("保存") }
            if (ui.mode == PersonEditMode.NEW) {
                OutlinedButton(onClick = callbacks.onSaveAndContinue, enabled = !ui.saving, modifier = Modifier.padding(start = 8.dp)) {
                    Text("保存并继续添加")
                }
            }
        }
    }

    // Dialogs sit outside the column, so they still appear while the loading branch has cut the
    // form short.
    ui.error?.let { msg ->
        AlertDialog(
            onDismissRequest = viewModel::onErrorShown,
            text = { Text(msg) },
            confirmButton = { TextButton(onClick = viewModel::onErrorShown) { Text("知道了") } },
        )
    }
    // Shown only while spouseAsk is non-null; both the "no" button and an outside dismissal call
    // dismissSpouseAsk.
    ui.spouseAsk?.let { ask ->
        AlertDialog(
            onDismissRequest = viewModel::dismissSpouseAsk,
            text = { Text("${ask.newPersonName}和${ask.candidateName}是夫妻吗？") },
            confirmButton = { TextButton(onClick = viewModel::confirmSpouse) { Text("是夫妻") } },
            dismissButton = { TextButton(onClick = viewModel::dismissSpouseAsk) { Text("不是") } },
        )
    }
    // The view model owns the checked set; the dialog only toggles ids and confirms or skips.
    ui.commonChildrenAsk?.let { ask ->
        CommonChildrenDialog(ask, viewModel::toggleCommonChild, viewModel::confirmCommonChildren, viewModel::dismissCommonChildren)
    }
}

/** 关联人、称谓与（兄弟姐妹的）血缘块。 */
@Composable
private fun RelationBlock(ui: PersonEditUiState, callbacks: PersonEditCallbacks) {
    // The anchor chips appear only when the anchor may be chosen and there are candidates.
    // Otherwise the fixed anchor's title is shown, falling back to the name when the title is
    // blank. Nothing is shown when the name is blank too.
    if (ui.anchorSelectable && ui.anchorCandidates.isNotEmpty()) {
        Text("是谁的家人", color = if (PersonEditField.ANCHOR in ui.fieldErrors) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        ui.anchorCandidates.forEach { p ->
            FilterChip(ui.anchorId == p.id, { callbacks.onAnchor(p.id) }, { Text(p.name) })
        }
    } else if (ui.anchorName.isNotBlank()) {
        Text("${ui.anchorTitle.ifBlank { ui.anchorName }}的")
    }
    if (ui.roleOptions.isNotEmpty()) {
        Text("称谓", color = if (PersonEditField.ROLE in ui.fieldErrors) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        // Role chips are laid out four per row, so ten roles give rows of 4, 4 and 2.
        ui.roleOptions.chunked(4).forEach { rowRoles ->
            Row { rowRoles.forEach { r -> FilterChip(ui.role == r, { callbacks.onRole(r) }, { Text(r.label) }) } }
        }
    }
    // LineageBlock gets a flattened copy of the fields it needs, so the relation screen can feed
    // it from its own state.
    LineageBlock(
        LineageUiState(
            lineage = ui.lineage, sharedParents = ui.sharedParents, anchorName = ui.anchorName,
            fatherCandidates = ui.fatherCandidates, motherCandidates = ui.motherCandidates,
            pickedFatherId = ui.pickedFatherId, pickedMotherId = ui.pickedMotherId,
            fatherUnsure = ui.fatherUnsure, motherUnsure = ui.motherUnsure,
            linkFather = ui.linkFather, linkMother = ui.linkMother,
            middleCandidates = ui.middleCandidates, middleId = ui.middleId, middleNone = ui.middleNone,
            titleOnlyText = ui.titleOnlyText, subjectGender = ui.gender,
            titleError = PersonEditField.LINEAGE in ui.fieldErrors,
        ),
        show = ui.role != null && ui.role in io.github.ixveren.jiarenxia.domain.RelativePlan.SIBLING_ROLES,
        callbacks = callbacks.lineage,
    )
}

/** 血缘块：亲兄弟姐妹 / 堂表亲 / 只记称呼，及父母与中间人的选择。编辑页与关联页共用。 */
@Composable
internal fun LineageBlock(st: LineageUiState, show: Boolean, callbacks: LineageCallbacks) {
    // When hidden, the block returns before emitting anything, so it takes no space.
    if (!show) return
    Column(Modifier.padding(vertical = 8.dp)) {
        Text("血缘", color = if (st.titleError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        Row {
            FilterChip(st.lineage == SiblingLineage.REAL, { callbacks.onLineage(SiblingLineage.REAL) }, { Text("亲兄弟姐妹") })
            FilterChip(st.lineage == SiblingLineage.COUSIN, { callbacks.onLineage(SiblingLineage.COUSIN) }, { Text("堂表亲") })
            FilterChip(st.lineage == SiblingLineage.TITLE_ONLY, { callbacks.onLineage(SiblingLineage.TITLE_ONLY) }, { Text("只记称呼") })
        }
        // With no lineage chosen yet, only the three chips are shown.
        when (st.lineage) {
            SiblingLineage.REAL -> {
                Row { SharedParents.entries.forEach { sp -> FilterChip(st.sharedParents == sp, { callbacks.onSharedParents(sp) }, { Text(sp.label) }) } }
                // The SharedParents entry decides which parent pickers appear; a null selection
                // shows neither.
                if (st.sharedParents?.fatherSide == true) {
                    Text("父亲")
                    st.fatherCandidates.forEach { p -> FilterChip(st.pickedFatherId == p.id, { callbacks.onPickFather(p.id) }, { Text(p.name) }) }
                    TextButton(onClick = callbacks.onFatherUnsure) { Text(if (st.fatherUnsure) "父亲不确定 ✓" else "父亲不确定") }
                    // The "link as father" checkbox appears only when exactly one father candidate
                    // exists.
                    if (st.fatherCandidates.size == 1) Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(st.linkFather, callbacks.onLinkFather); Text("关联为父亲")
                    }
                }
                if (st.sharedParents?.motherSide == true) {
                    Text("母亲")
                    st.motherCandidates.forEach { p -> FilterChip(st.pickedMotherId == p.id, { callbacks.onPickMother(p.id) }, { Text(p.name) }) }
                    TextButton(onClick = callbacks.onMotherUnsure) { Text(if (st.motherUnsure) "母亲不确定 ✓" else "母亲不确定") }
                    if (st.motherCandidates.size == 1) Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(st.linkMother, callbacks.onLinkMother); Text("关联为母亲")
                    }
                }
            }
            SiblingLineage.COUSIN -> {
                Text("通过谁相连")
                // Selection is compared by the go-between person's id, and the chip text puts the
                // via-label before the name.
                st.middleCandidates.forEach { m -> FilterChip(st.middleId == m.person.id, { callbacks.onMiddle(m.person.id) }, { Text("${m.viaLabel} ${m.person.name}") }) }
                FilterChip(st.middleNone, callbacks.onMiddleNone, { Text("都不是") })
                // The title field is also offered when "none of these" is chosen or there are no
                // go-between candidates, so a cousin can still be recorded by title alone.
                if (st.middleNone || st.middleCandidates.isEmpty()) TitleOnlyField(st, callbacks)
            }
            SiblingLineage.TITLE_ONLY -> TitleOnlyField(st, callbacks)
            null -> Unit
        }
    }
}

@Composable
private fun TitleOnlyField(st: LineageUiState, callbacks: LineageCallbacks) {
    TextField(
        value = st.titleOnlyText, onValueChange = callbacks.onTitleOnlyText, label = { Text("称呼") },
        isError = st.titleError, modifier = Modifier.fillMaxWidth().testTag("title_only"),
    )
}

/** 生日表单：开关、年（可不详）、月、日，农历可选闰月；[onConvert] 换算到另一历法。 */
@Composable
private fun BirthdayForm(
    title: String,
    tag: String,
    f: BirthdayFormState,
    lunar: Boolean,
    onChange: (BirthdayFormState) -> Unit,
    onConvert: () -> Unit,
) {
    Column(Modifier.padding(top = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f))
            Switch(f.on, { onChange(f.copy(on = it)) }, Modifier.testTag("${tag}_on"))
        }
        if (!f.on) return@Column
        Row {
            // Only digits are kept and at most four of them, so typing "19a85x" stores "1985". The
            // field is disabled while the year is marked unknown.
            TextField(f.yearText, { onChange(f.copy(yearText = it.filter(Char::isDigit).take(4))) }, Modifier.weight(1f).testTag("${tag}_year"),
                label = { Text("年") }, enabled = !f.yearUnknown, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            // Input that is not a whole number, including an emptied field, is dropped, and the
            // previous month stays. Day input is handled the same way.
            TextField(f.month.toString(), { v -> v.toIntOrNull()?.let { onChange(f.copy(month = it)) } }, Modifier.weight(1f).testTag("${tag}_month"),
                label = { Text("月") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            TextField(f.day.toString(), { v -> v.toIntOrNull()?.let { onChange(f.copy(day = it)) } }, Modifier.weight(1f).testTag("${tag}_day"),
                label = { Text("日") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(f.yearUnknown, { onChange(f.copy(yearUnknown = it)) }); Text("年份不详")
            // The leap-month box exists only on the lunar form.
            if (lunar) { Checkbox(f.leapMonth, { onChange(f.copy(leapMonth = it)) }); Text("闰月") }
            TextButton(onClick = onConvert) { Text(if (lunar) "换算成公历" else "换算成农历") }
        }
    }
}

/** 共同子女补问：勾选后补上亲子关系。 */
@Composable
internal fun CommonChildrenDialog(
    ask: CommonChildrenAsk,
    onToggle: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The title uses ask.parentLabel when it is non-null, otherwise "A和B的孩子" built from the two
    // spouse names.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(ask.parentLabel ?: "${ask.spouseAName}和${ask.spouseBName}的孩子") },
        text = {
            Column {
                ask.candidates.forEach { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A child is checked when its id is in ask.checkedIds; toggling sends only
                        // the id.
                        Checkbox(c.child.id in ask.checkedIds, { onToggle(c.child.id) })
                        Text("${c.child.name}（${ask.sideNameOf(c)}的${c.childLabel}）")
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("补上") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("跳过") } },
    )
}

/**
 * The when is exhaustive over PhoneLabel, so adding an enum entry fails to compile until it gets a
 * text here.
 */
internal fun phoneLabelText(l: PhoneLabel): String = when (l) {
    PhoneLabel.MOBILE -> "手机"
    PhoneLabel.WORK -> "工作"
    PhoneLabel.HOME -> "家里"
    PhoneLabel.BACKUP -> "备用"
    PhoneLabel.OTHER -> "其他"
}
