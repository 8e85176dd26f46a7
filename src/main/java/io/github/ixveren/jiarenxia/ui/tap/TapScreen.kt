package io.github.ixveren.jiarenxia.ui.tap

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.nfc.NfcAdapter
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Confirm
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage
import kotlin.jvm.internal.Ref

/**
 * 碰一碰：查 NFC → 选读取方 / 被读方（亲属先选带过去的人）→ 贴上交换 → 确认 → 撞心画面；
 * 亲属碰一碰走认人 → 预览 → 并入。读取方开 NFC 读卡模式，被读方的卡由 TapHostService 应答。
 */
@Composable
fun TapScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    viewModel: TapViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val activity = remember(context) { context.findActivity() }
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val adapter = remember(context) { NfcAdapter.getDefaultAdapter(context) }

    // 进来时查一次 NFC；从设置页打开 NFC 回来（ON_RESUME）再查。
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            val stage = viewModel.ui.value.stage
            if (event == Lifecycle.Event.ON_RESUME && (stage == Stage.CHECKING || stage == Stage.NO_NFC || stage == Stage.NFC_OFF)) {
                viewModel.onNfcState(available = adapter != null, enabled = adapter?.isEnabled == true)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // 读取方：前台时开读卡模式，离开前台或换角色时关掉。
    val reading = adapter != null && activity != null && ui.roleChosen && ui.isReader && ui.stage != Stage.SHOW
    DisposableEffect(reading, lifecycleOwner) {
        if (!reading) return@DisposableEffect NoOpDisposable()
        val on = Ref.BooleanRef()
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> startNfcReading(on, adapter!!, activity!!, viewModel)
                Lifecycle.Event.ON_PAUSE -> stopNfcReading(on, adapter!!, activity!!)
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        NfcDisposable(lifecycleOwner, observer, on, adapter!!, activity!!)
    }
    // 被读方：离开本页时摘下本机卡。
    DisposableEffect(viewModel) { ViewModelDisposable(viewModel) }
    // 碰一碰期间屏幕常亮。
    DisposableEffect(view) {
        view.keepScreenOn = true
        KeepScreenOnDisposable(view)
    }
    // 撞心画面：全屏、亮度拉满，结束后复原。
    val showing = ui.stage == Stage.SHOW
    DisposableEffect(showing) {
        val window = activity?.window
        val prev = window?.attributes?.screenBrightness ?: -1f
        if (showing && window != null) {
            WindowCompat.getInsetsController(window, view).hide(WindowInsetsCompat.Type.systemBars())
            window.attributes = window.attributes.also { it.screenBrightness = 1f }
        }
        BrightnessDisposable(showing, window, view, prev)
    }

    if (showing) {
        var left by remember { mutableStateOf(ui.leftHalf) }
        HeartShow(
            selfName = ui.selfName, peerName = ui.peerName, leftHalf = left,
            labels = ui.newFamily, moreCount = ui.moreFamilyCount, rehearsal = ui.sessionRehearsal,
            clockOffsetMs = ui.clockOffsetMs, startAt = ui.showStartAt ?: viewModel.sharedNow(),
            onSwap = { left = !left }, onDone = onDone, onRetry = viewModel::cancel, onBack = onBack,
            memorialLine = ui.memorialLine, weddingWords = ui.weddingWords,
            anniversary = ui.memorialAnniversary, dateHint = ui.memorialHint,
        )
        return
    }

    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            TextButton(onClick = onBack) { Text("返回") }
            Text(if (ui.tapKind == TapViewModel.KIND_RELATIVES) "亲戚碰一碰" else "夫妻碰一碰", style = MaterialTheme.typography.headlineSmall)
            ui.notice?.let { Text(it) }
            ui.statusLabel?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            when (ui.stage) {
                Stage.CHECKING -> Text("正在检查 NFC…")
                Stage.NO_NFC -> Text("这台手机没有 NFC，不能碰一碰。")
                Stage.NFC_OFF -> {
                    Text("NFC 没有打开。")
                    Button(onClick = { runCatching { context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) } }) { Text("去打开 NFC") }
                }
                Stage.CHOOSE_ROLE -> {
                    Text("两台手机各选一边：")
                    SessionSwitches(ui, viewModel)
                    Button(onClick = { viewModel.chooseRole(reader = true) }) { Text("这台来读（读取方）") }
                    OutlinedButton(onClick = { viewModel.chooseRole(reader = false) }) { Text("这台被读（被读方）") }
                }
                Stage.REL_SCOPE -> ScopePick(ui, viewModel, Modifier.weight(1f))
                Stage.WAITING -> {
                    Text(if (ui.isReader) "把对方手机贴到这台手机背面" else "等对方手机贴过来")
                    Text(if (ui.isReader) "本机：读取方" else "本机：被读方")
                    SessionSwitches(ui, viewModel, refresh = true)
                    OutlinedButton(onClick = { viewModel.chooseRole(reader = !ui.isReader) }) { Text("换一边") }
                }
                Stage.EXCHANGING -> {
                    Text("正在和 ${ui.peerName} 交换资料，别把手机拿开…")
                    TextButton(onClick = viewModel::cancel) { Text("取消") }
                }
                Stage.CONFIRMING -> ConfirmCard(ui, viewModel, Modifier.weight(1f))
                Stage.UPDATE_PREVIEW -> {
                    Text("和 ${ui.peerName} 同步更新")
                    Text("新家人 ${ui.updateNew} 位 · 关系 ${ui.updateNewRels} 条 · 手机号 ${ui.updateNewPhones} 个 · 日期 ${ui.updateNewDates} 个")
                    Text("已对上 ${ui.updateMatched} 位")
                    ui.updateConflicts.forEach { Text(it) }
                    ConfirmButtons(ui, viewModel, yes = "同步", no = "取消")
                }
                Stage.REL_IDENTIFY -> {
                    Text("对方是 ${ui.relPeerSelfName}，Ta 是你家里的谁？")
                    PersonList(ui.relLocalItems.filter { it.personId != ui.relLocalSelfId }, Modifier.weight(1f)) {
                        viewModel.identifyPeer(it.personId)
                    }
                }
                Stage.REL_PICK -> Text(if (ui.relBusy) "正在比对两家的家人…" else ui.relError ?: "")
                Stage.REL_PREVIEW -> RelPreview(ui, viewModel, Modifier.weight(1f))
                Stage.REL_DONE -> {
                    Text(ui.relDoneText)
                    Button(onClick = onBack) { Text("完成") }
                }
                Stage.ERROR -> {
                    Text(ui.error ?: "碰一碰没有成功")
                    Button(onClick = viewModel::cancel) { Text("再试一次") }
                }
                Stage.SHOW -> Unit
            }
        }
    }
}

/** 夫妻碰一碰的两个开关；[refresh] 时改完重备本机资料（待贴阶段）。 */
@Composable
private fun SessionSwitches(ui: TapUiState, viewModel: TapViewModel, refresh: Boolean = false) {
    if (ui.tapKind != TapViewModel.KIND_SPOUSE) return
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("彩排（不保存）", Modifier.weight(1f))
        Switch(checked = ui.rehearsal, onCheckedChange = {
            viewModel.setRehearsal(it); if (refresh) viewModel.chooseRole(ui.isReader)
        })
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("同步更新", Modifier.weight(1f))
        Switch(checked = ui.wantUpdate, onCheckedChange = {
            viewModel.setWantUpdate(it); if (refresh) viewModel.chooseRole(ui.isReader)
        })
    }
}

@Composable
private fun ScopePick(ui: TapUiState, viewModel: TapViewModel, modifier: Modifier) {
    Text("选要带给对方的家人")
    LazyColumn(modifier) {
        items(ui.scopeItems, key = { it.personId }) { item ->
            Row(Modifier.fillMaxWidth().clickable { viewModel.toggleScope(item.personId) }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = item.personId in ui.scopeSelected, onCheckedChange = { viewModel.toggleScope(item.personId) })
                Text(item.label)
            }
        }
    }
    ui.scopeWarn?.let { warn ->
        val names = ui.scopeItems.filter { it.personId in warn }.joinToString("、") { it.name }
        Text("$names 和你之间没有选中的人相连；再点「确定」仍然带上。")
    }
    Button(onClick = viewModel::confirmScope) { Text("确定") }
}

@Composable
private fun ConfirmCard(ui: TapUiState, viewModel: TapViewModel, modifier: Modifier) {
    when (ui.confirm) {
        Confirm.NONE -> {
            Text("和 ${ui.peerName} 合并两家的家人？")
            Text("对方家里 ${ui.peerFamilyCount} 人，你家里 ${ui.selfFamilyCount} 人")
            if (ui.peerConfirmed) Text("对方已确认")
            ConfirmButtons(ui, viewModel, yes = "确定", no = "不合并")
        }
        Confirm.SPOUSE_CANDIDATE -> {
            Text("${ui.confirmName} 就是你录入的配偶吗？")
            ConfirmButtons(ui, viewModel, yes = "是", no = "不是")
        }
        Confirm.PAIR_MISMATCH -> {
            Text(if (ui.mismatchDifferentIds) "这台手机上次配对的不是 ${ui.confirmName}" else "和 ${ui.confirmName} 的配对记录不一致")
            ConfirmButtons(ui, viewModel, yes = "重新配对", no = "取消")
        }
        Confirm.FAMILY_CANDIDATES -> {
            Text("勾上和你家里是同一个人的：")
            LazyColumn(modifier) {
                items(ui.candidates, key = { it.remoteId }) { c ->
                    Row(Modifier.fillMaxWidth().clickable { viewModel.toggleCandidate(c.remoteId) }, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = c.remoteId in ui.candidatesSelected, onCheckedChange = { viewModel.toggleCandidate(c.remoteId) })
                        Text("${c.name}（${c.desc}）")
                    }
                }
            }
            ConfirmButtons(ui, viewModel, yes = "确定", no = "不合并")
        }
    }
}

@Composable
private fun ConfirmButtons(ui: TapUiState, viewModel: TapViewModel, yes: String, no: String) {
    if (ui.peerConfirming) Text("等对方确认…")
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Button(onClick = viewModel::confirm, enabled = !ui.peerConfirming) { Text(yes) }
        OutlinedButton(onClick = viewModel::decline) { Text(no) }
    }
}

@Composable
private fun RelPreview(ui: TapUiState, viewModel: TapViewModel, modifier: Modifier) {
    val plan = ui.relPlan ?: return
    var picking by remember { mutableStateOf<PersonPickItem?>(null) }
    Text("将并入 ${plan.newPersons.size} 位家人：${plan.newPersons.joinToString("、") { it.name }}")
    if (ui.relNewAliases > 0) Text("另认出 ${ui.relNewAliases} 位同一人")
    ui.relError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    Text("对方的家人里有你家已有的人？点一下指认：")
    PersonList(ui.relPeerItems, modifier) { picking = it }
    Button(onClick = viewModel::confirmRelatives, enabled = !ui.relBusy) { Text("确认并入") }
    picking?.let { remote ->
        AlertDialog(
            onDismissRequest = { picking = null },
            title = { Text("${remote.name} 是你家里的…") },
            text = {
                PersonList(ui.relLocalItems, Modifier) {
                    viewModel.pickRelative(remote.personId, it.personId); picking = null
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { picking = null }) { Text("取消") } },
        )
    }
}

@Composable
private fun PersonList(items: List<PersonPickItem>, modifier: Modifier, onPick: (PersonPickItem) -> Unit) {
    LazyColumn(modifier) {
        items(items, key = { it.personId }) { item ->
            Text(item.label, Modifier.fillMaxWidth().clickable { onPick(item) }.padding(vertical = 12.dp))
        }
    }
}

private tailrec fun Context.findActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
