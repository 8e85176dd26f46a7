package io.github.ixveren.jiarenxia.ui.graph

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.ui.backup.BackupExportStep
import io.github.ixveren.jiarenxia.ui.backup.CreateBackupDocument
import java.time.LocalDate

/**
 * 家谱图：分支筛选、展开 / 收起、聚焦、连线上的关系字，拖动缩放；可导出图片存相册或分享，也可备份。
 * 世界坐标 1 单位 = 1dp（pxUnit = density）。
 */
@Composable
fun GraphScreen(
    onOpenPerson: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: GraphViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val exportState by viewModel.exportState.collectAsStateWithLifecycle()
    val message by viewModel.message.collectAsStateWithLifecycle()
    val backupStep by viewModel.backupExport.step.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val density = LocalDensity.current
    val snackbar = remember { SnackbarHostState() }

    val container = remember { mutableStateOf(IntSize.Zero) }
    val scale = remember { mutableStateOf(1f) }
    val panX = remember { mutableStateOf(0f) }
    val panY = remember { mutableStateOf(0f) }
    val overview = remember { mutableStateOf(false) }
    val handledCam = remember { mutableLongStateOf(0L) }
    val homeReq = remember { mutableIntStateOf(0) }
    val handledHome = remember { mutableIntStateOf(0) }
    val lastGeom = remember { mutableStateOf("") }
    val centeredKey = remember { mutableStateOf("") }
    val handledFocusId = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); viewModel.onMessageShown() } }
    LaunchedEffect(exportState) {
        when (val s = exportState) {
            is GraphExportState.ShareReady -> {
                val send = Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, s.uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, "分享关系图").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                viewModel.clearExportState()
            }
            GraphExportState.AlbumDone -> { snackbar.showSnackbar("已存到相册"); viewModel.clearExportState() }
            GraphExportState.AlbumFailed -> { snackbar.showSnackbar("保存失败"); viewModel.clearExportState() }
            else -> Unit
        }
    }
    val backupTarget = rememberLauncherForActivityResult(CreateBackupDocument()) { uri ->
        viewModel.backupExport.onTarget(uri, context)
    }
    LaunchedEffect(backupStep) {
        if (backupStep == BackupExportStep.PickExportTarget) backupTarget.launch("家人侠备份-${LocalDate.now()}.jrxb")
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                TextButton(onClick = { homeReq.intValue++ }) { Text("回到我") }
                TextButton(onClick = { overview.value = true }) { Text("看全图") }
                TextButton(onClick = { viewModel.exportImage("album", GraphImageRenderer.Quality.STANDARD) }) { Text("存到相册") }
                TextButton(onClick = { viewModel.exportImage("share", GraphImageRenderer.Quality.HD) }) { Text("分享图片") }
                TextButton(onClick = viewModel.backupExport::start) { Text("备份") }
            }
            if (exportState == GraphExportState.Generating) Text("正在生成图片…")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("显示关系字")
                Switch(ui.showEdgeLabels, viewModel::setEdgeLabelsEnabled, Modifier.testTag("edge_labels"))
            }
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                ui.availableBranches.forEach { b ->
                    FilterChip(ui.branch == b, { viewModel.selectBranch(b) }, { Text(b.label) })
                }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                ui.scopeLabel?.let { Text("范围：$it") }
                ui.expandGroups.forEach { g ->
                    TextButton(onClick = { viewModel.expand(g.expands, g.label, g.focusId) }, enabled = !g.expanded) {
                        Text("${g.label} +${g.addCount}")
                    }
                }
                if (ui.connectedTotal > 0) TextButton(onClick = viewModel::expandAllNow) { Text("展开全部") }
                if (ui.hasExpanded) TextButton(onClick = viewModel::collapseBranches) { Text("收起") }
            }
            val model = ui.model
            if (ui.loading) { Text("加载中…"); return@Column }
            if (model == null || model.nodes.isEmpty()) { Text("还没有家人"); return@Column }
            if (model.collapsedCount > 0) Text("另有 ${model.collapsedCount} 位家人未展开", style = MaterialTheme.typography.bodySmall)

            val routing = remember(model) { GraphEdgeRouting.route(model) }
            val bounds = routing.bounds
            val pxUnit = density.density
            val contReady = container.value.width > 0 && container.value.height > 0
            val contentKey = model.nodes.joinToString(",") { it.personId }
            val geomKey = "${container.value.width}x${container.value.height}:${bounds}"
            LaunchedEffect(contReady, geomKey, ui.focusedId, contentKey, ui.cameraSeq, homeReq.intValue, overview.value) {
                focusCenterEffect(contReady, geomKey, ui.focusedId, contentKey, model, ui.selfId, lastGeom, centeredKey,
                    handledFocusId, bounds, pxUnit, container, scale, panX, panY, routing, density)
                cameraTargetEffect(ui.cameraSeq, ui.cameraTarget, contReady, model, ui.cameraRestore, handledCam, overview,
                    bounds, pxUnit, container, scale, panX, panY)
                homeRequestEffect(ui.selfId, contReady, model, homeReq, handledHome, bounds, pxUnit, container, scale, panX, panY)
                overviewFitEffect(contReady, bounds.width * pxUnit, bounds.height * pxUnit, density, overview, container, scale, panX, panY)
            }

            Box(
                Modifier.fillMaxSize()
                    .onSizeChanged { container.value = it }
                    .pointerInput(Unit) {
                        detectTransformGestures { _, pan, zoom, _ ->
                            overview.value = false
                            scale.value = (scale.value * zoom).coerceAtLeast(GraphViewport.MIN_SCALE)
                            panX.value += pan.x; panY.value += pan.y
                        }
                    },
            ) {
                val w = with(density) { (bounds.width * pxUnit).toDp() }
                val h = with(density) { (bounds.height * pxUnit).toDp() }
                Box(
                    Modifier.size(w, h).graphicsLayer {
                        transformOrigin = TransformOrigin(0f, 0f)
                        scaleX = scale.value; scaleY = scale.value
                        translationX = panX.value; translationY = panY.value
                    },
                ) {
                    val lineColor = MaterialTheme.colorScheme.outline
                    Canvas(Modifier.fillMaxSize()) {
                        fun p(pt: GraphEdgeRouting.Pt) = Offset((pt.x - bounds.left) * pxUnit, (pt.y - bounds.top) * pxUnit)
                        routing.paths.forEach { path ->
                            val dashed = path.edge?.type == RelationshipType.SIBLING
                            path.points.zipWithNext { a, b ->
                                drawLine(lineColor, p(a), p(b), strokeWidth = 2f,
                                    pathEffect = if (dashed) PathEffect.dashPathEffect(floatArrayOf(8f, 6f)) else null)
                            }
                        }
                    }
                    if (ui.showEdgeLabels) GraphEdgeLabels.compute(routing).forEach { l ->
                        Text(l.text, fontSize = 10.sp, modifier = Modifier.offset(
                            with(density) { ((l.x - bounds.left) * pxUnit).toDp() }, with(density) { ((l.y - bounds.top) * pxUnit).toDp() }))
                    }
                    model.nodes.forEach { n ->
                        val o = ui.byId[n.personId] ?: return@forEach
                        val focused = n.personId == ui.focusedId
                        Column(
                            Modifier.offset((n.x - bounds.left).dp, (n.y - bounds.top).dp).size(n.w.dp, n.h.dp)
                                .background(if (focused) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)
                                .border(1.dp, lineColor)
                                .combinedClickable(onLongClick = { viewModel.focusFamily(n.personId) }) { onOpenPerson(n.personId) },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(if (o.person.isSelf) "我" else o.displayTitle, fontSize = 11.sp)
                            Text(o.person.name, fontSize = 12.sp)
                            TextButton(onClick = { viewModel.focusOn(n.personId) }) { Text("聚焦", fontSize = 10.sp) }
                        }
                    }
                    routing.chips.forEach { c ->
                        Text("+${c.count}", fontSize = 11.sp, modifier = Modifier
                            .offset((c.x - bounds.left).dp, (c.y - bounds.top).dp)
                            .clickable { viewModel.expand(c.expands, focusId = c.reveals.firstOrNull()) })
                    }
                }
            }
        }
    }

    when (val step = backupStep) {
        BackupExportStep.SetPassword -> {
            val pw = remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = viewModel.backupExport::dismiss,
                title = { Text("设一个备份密码") },
                text = { TextField(pw.value, { pw.value = it }, label = { Text("密码") }) },
                confirmButton = { TextButton(onClick = { viewModel.backupExport.submitPassword(pw.value.toCharArray()) }, enabled = pw.value.isNotEmpty()) { Text("下一步") } },
                dismissButton = { TextButton(onClick = viewModel.backupExport::dismiss) { Text("取消") } },
            )
        }
        is BackupExportStep.Working -> AlertDialog(onDismissRequest = {}, text = { Text(step.label) }, confirmButton = {})
        else -> Unit
    }
}
