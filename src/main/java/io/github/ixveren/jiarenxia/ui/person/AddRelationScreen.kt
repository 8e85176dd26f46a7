package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.domain.RelativePlan
import kotlinx.coroutines.launch

/** 关联两位已有家人：选人（第 0 步）、选关系与血缘（第 1 步）、保存。 */
@Composable
fun AddRelationScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    viewModel: AddRelationViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val missing = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(ui.done) { if (ui.done) onDone() }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("关联${ui.thisName}的家人", style = MaterialTheme.typography.titleLarge)
        }
        if (ui.loading) { Text("加载中…"); return@Column }
        LazyColumn(Modifier.weight(1f), state = listState) {
            item {
                Column {
                    Text("选一位家人")
                    if (ui.candidates.isEmpty()) Text("没有可关联的家人")
                    ui.candidates.forEach { o ->
                        FilterChip(ui.otherId == o.person.id, { viewModel.onPick(o) }, { Text(o.person.name) })
                    }
                }
            }
            item {
                Column {
                    if (ui.otherId != null) {
                        Text("${ui.otherName}是${ui.thisName}的")
                        ui.roleOptions.chunked(4).forEach { rs ->
                            Row { rs.forEach { r -> FilterChip(ui.role == r, { viewModel.onRole(r) }, { Text(r.label) }) } }
                        }
                    }
                    LineageBlock(
                        LineageUiState(
                            lineage = ui.lineage, sharedParents = ui.sharedParents, anchorName = ui.thisName,
                            fatherCandidates = ui.fatherCandidates, motherCandidates = ui.motherCandidates,
                            pickedFatherId = ui.pickedFatherId, pickedMotherId = ui.pickedMotherId,
                            fatherUnsure = ui.fatherUnsure, motherUnsure = ui.motherUnsure,
                            linkFather = ui.linkFather, linkMother = ui.linkMother,
                            middleCandidates = ui.middleCandidates, middleId = ui.middleId, middleNone = ui.middleNone,
                            titleOnlyText = ui.titleOnlyText, subjectGender = ui.role?.gender,
                        ),
                        show = ui.role != null && ui.role in RelativePlan.SIBLING_ROLES,
                        callbacks = LineageCallbacks(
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
                }
            }
            item {
                Column(Modifier.padding(top = 12.dp)) {
                    missing.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    Button(enabled = !ui.saving, onClick = {
                        val target = viewModel.missingTarget()
                        missing.value = target?.first
                        if (target != null) scope.launch { AddRelationScrollToItem(listState, target.second)() }
                        else viewModel.save()
                    }) { Text("保存关系") }
                }
            }
        }
    }

    ui.error?.let { msg ->
        AlertDialog(
            onDismissRequest = viewModel::onErrorShown,
            text = { Text(msg) },
            confirmButton = { TextButton(onClick = viewModel::onErrorShown) { Text("知道了") } },
        )
    }
    ui.spouseAsk?.let { ask ->
        AlertDialog(
            onDismissRequest = viewModel::dismissSpouseAsk,
            text = { Text("${ask.newPersonName}和${ask.candidateName}是夫妻吗？") },
            confirmButton = { TextButton(onClick = viewModel::confirmSpouse) { Text("是夫妻") } },
            dismissButton = { TextButton(onClick = viewModel::dismissSpouseAsk) { Text("不是") } },
        )
    }
    ui.commonChildrenAsk?.let { ask ->
        CommonChildrenDialog(ask, viewModel::toggleCommonChild, viewModel::confirmCommonChildren, viewModel::dismissCommonChildren)
    }
}
