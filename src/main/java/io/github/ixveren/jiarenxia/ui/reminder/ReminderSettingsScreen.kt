/*
 * Shows switches for five reminder kinds, and each kind's time row appears only while it is
 * enabled. A medication on-time switch and links to the tomb and home settings follow. Times are
 * held as minutes since midnight. Tapping a time sets editing to a ReminderTimeTarget, which opens
 * a 24-hour TimeInput dialog seeded from that target's minute and saved through the matching
 * setter. Notification permission is requested when the screen enters composition, and
 * SettingSwitchRow is shared with the home and tomb settings screens.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.ui.common.rememberNotificationPermissionRequester
import io.github.ixveren.jiarenxia.ui.mine.SettingsBar

/**
 * 提醒设置：生日 / 待办 / 关怀 / 祭扫 / 用药各自的开关与提醒时间，按时服药提醒，
 * 以及祭扫日子与回家频率的入口。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReminderSettingsScreen(
    onBack: () -> Unit,
    onOpenTomb: () -> Unit,
    onOpenHome: () -> Unit,
    viewModel: ReminderSettingsViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Null hides the time dialog. Otherwise it names which reminder's minute is being edited.
    var editing by remember { mutableStateOf<ReminderTimeTarget?>(null) }
    // 提醒设置一打开就把家事引导记为已看，通知权限在这里也问一次。
    val notificationPermission = rememberNotificationPermissionRequester()
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { notificationPermission.request() }

    Scaffold(topBar = { SettingsBar("提醒设置", onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            SettingSwitchRow("生日提醒", ui.birthdayEnabled, viewModel::setBirthdayEnabled)
            // Each time row follows its switch and disappears when that switch is off.
            TimeRow(ui.birthdayMinute, ui.birthdayEnabled) { editing = ReminderTimeTarget.BIRTHDAY }
            SettingSwitchRow("待办提醒", ui.taskEnabled, viewModel::setTaskEnabled)
            TimeRow(ui.taskMinute, ui.taskEnabled) { editing = ReminderTimeTarget.TASK }
            SettingSwitchRow("关怀提醒", ui.contactEnabled, viewModel::setContactEnabled)
            TimeRow(ui.contactMinute, ui.contactEnabled) { editing = ReminderTimeTarget.CONTACT }
            SettingSwitchRow("祭扫提醒", ui.tombEnabled, viewModel::setTombEnabled)
            TimeRow(ui.tombMinute, ui.tombEnabled) { editing = ReminderTimeTarget.TOMB }
            LinkRow("祭扫的日子与家人", ui.tombSummary, onOpenTomb)
            SettingSwitchRow("用药提醒", ui.medEnabled, viewModel::setMedEnabled)
            TimeRow(ui.medMinute, ui.medEnabled) { editing = ReminderTimeTarget.MED }
            // This switch has no time row of its own.
            SettingSwitchRow("按时服药提醒", ui.medOnTimeEnabled, viewModel::setMedOnTimeEnabled)
            HorizontalDivider()
            // The summary strings for both link rows come from ui and are shown as subtitles.
            LinkRow("回家看看", ui.homeSummary, onOpenHome)
        }
    }

    editing?.let { target ->
        val minute = when (target) {
            ReminderTimeTarget.BIRTHDAY -> ui.birthdayMinute
            ReminderTimeTarget.TASK -> ui.taskMinute
            ReminderTimeTarget.CONTACT -> ui.contactMinute
            ReminderTimeTarget.TOMB -> ui.tombMinute
            ReminderTimeTarget.MED -> ui.medMinute
        }
        // Integer division splits the minutes, for example 450 becomes hour 7 and minute 30.
        val state = rememberTimePickerState(minute / 60, minute % 60, is24Hour = true)
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text("提醒时间") },
            text = { TimeInput(state) },
            confirmButton = {
                TextButton(onClick = {
                    val m = state.hour * 60 + state.minute
                    when (target) {
                        // m recombines the fields, so 07:30 gives 7 * 60 + 30 = 450. Only the
                        // matching setter receives it.
                        ReminderTimeTarget.BIRTHDAY -> viewModel.setBirthdayMinute(m)
                        ReminderTimeTarget.TASK -> viewModel.setTaskMinute(m)
                        ReminderTimeTarget.CONTACT -> viewModel.setContactMinute(m)
                        ReminderTimeTarget.TOMB -> viewModel.setTombMinute(m)
                        ReminderTimeTarget.MED -> viewModel.setMedMinute(m)
                    }
                    editing = null
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text("取消") } },
        )
    }
}

/**
 * Shared switch row. The test tag "switch:" plus the title lets UI tests find a switch by its
 * title.
 */
@Composable
internal fun SettingSwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        Switch(checked = checked, onCheckedChange = onChange, modifier = Modifier.testTag("switch:$title"))
    }
}

@Composable
private fun TimeRow(minute: Int, enabled: Boolean, onClick: () -> Unit) {
    // When the reminder is disabled, nothing is emitted at all.
    if (!enabled) return
    // Zero-padded, so 65 minutes shows as 01:05.
    Text(
        "提醒时间 %02d:%02d".format(minute / 60, minute % 60),
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

@Composable
private fun LinkRow(title: String, sub: String, onClick: () -> Unit) {
    // The whole column is one click target that opens the linked screen.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(sub, style = MaterialTheme.typography.bodySmall)
    }
}
