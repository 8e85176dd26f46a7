/*
 * Lets the user choose which tomb days trigger reminders, whether 中元 falls on the fourteenth or
 * fifteenth of the seventh lunar month, and which deceased relatives to remind about. Everything
 * is read from TombSettingsViewModel.ui, and each control writes back through a view model setter.
 * Per-person switches show the result of TombPrefs.mournerOn, which is built from the selected
 * days, the 中元 day, and the excluded and included sets.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.domain.tomb.TombDay
import io.github.ixveren.jiarenxia.domain.tomb.TombPrefs
import io.github.ixveren.jiarenxia.ui.mine.SettingsBar

/**
 * 祭扫设置：提醒哪些日子（清明、中元、寒衣、除夕、冬至、忌日、居丧），中元按七月十四还是十五，
 * 以及每位逝去家人是否提醒。
 */
@Composable
fun TombSettingsScreen(onBack: () -> Unit, viewModel: TombSettingsViewModel = hiltViewModel()) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Rebuilt on each recomposition from the latest ui, so mournerOn always reflects current
    // choices.
    val prefs = TombPrefs(ui.days, ui.zhongyuanDay, ui.excluded, ui.included)
    Scaffold(topBar = { SettingsBar("祭扫提醒", onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            Heading("提醒的日子")
            TombDay.entries.forEach { day ->
                SettingSwitchRow(tombDayName(day), day in ui.days) { viewModel.setDayEnabled(day, it) }
            }
            Heading("中元节")
            Row(Modifier.padding(horizontal = 16.dp)) {
                // Only these two values are offered, and a chip is selected when it equals
                // ui.zhongyuanDay.
                listOf(14, 15).forEach { d ->
                    FilterChip(
                        selected = ui.zhongyuanDay == d,
                        onClick = { viewModel.setZhongyuanDay(d) },
                        label = { Text(if (d == 14) "七月十四" else "七月十五") },
                        modifier = Modifier.padding(end = 8.dp),
                    )
                }
            }
            Heading("提醒祭扫的家人")
            if (ui.mourners.isEmpty()) Text("还没有逝去的家人", Modifier.padding(16.dp))
            // setPersonTomb receives the new switch value first, then the person's id.
            ui.mourners.forEach { m ->
                SettingSwitchRow(m.label, prefs.mournerOn(m)) { viewModel.setPersonTomb(it, m.personId) }
            }
        }
    }
}

@Composable
private fun Heading(text: String) {
    Text(text, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp))
}

/**
 * The when is exhaustive, so a new TombDay entry will not compile until it gets a label here.
 */
private fun tombDayName(day: TombDay): String = when (day) {
    TombDay.QINGMING -> "清明"
    TombDay.ZHONGYUAN -> "中元"
    TombDay.HANYI -> "寒衣"
    TombDay.CHUXI -> "除夕"
    TombDay.DONGZHI -> "冬至"
    TombDay.DEATH_DAY -> "忌日"
    TombDay.MOURNING -> "居丧"
}
