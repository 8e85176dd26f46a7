/*
 * Shows a read-only, large-type summary of one person and their current medications. UI state is
 * collected with lifecycle awareness. Until loading finishes, only the header row and a loading
 * line appear. After that, the name and age line, a count, and one block per medication are shown.
 * Each medication's schedule text comes from MedSchedule, using a date captured once.
 */
package io.github.ixveren.jiarenxia.ui.med

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.domain.med.MedSchedule
import java.time.LocalDate

/** 给郎中看：这个人是谁、多大，在吃哪些药（大字，只读）。 */
@Composable
fun MedDoctorScreen(
    onBack: () -> Unit,
    viewModel: MedDoctorViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    // Remembered for the life of this composition, so every summary line below uses the same date,
    // even if the screen stays open past midnight.
    val today = remember { LocalDate.now() }
    Scaffold { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                Text("给郎中看", style = MaterialTheme.typography.titleMedium)
            }
            // The early return skips the rest of the Column while loading; the back row above is
            // still shown.
            if (ui.loading) {
                Text("加载中…")
                return@Column
            }
            // listOfNotNull drops whichever part is null. With both present they are joined by a
            // full-width comma; with only the name you get just the name; with both null the line
            // is empty.
            Text(
                listOfNotNull(ui.personName, ui.ageText).joinToString("，"),
                style = MaterialTheme.typography.headlineMedium,
            )
            Text("正在吃的药（${ui.medications.size}）", style = MaterialTheme.typography.titleMedium)
            // The empty message is shown in addition to the LazyColumn, which then simply has no
            // items.
            if (ui.medications.isEmpty()) Text("没有记录在吃的药")
            LazyColumn {
                // Keying by id keeps each item's identity across list updates. LazyColumn requires
                // these keys to be unique within the list.
                items(ui.medications, key = { it.id }) { med ->
                    Column(Modifier.padding(vertical = 8.dp)) {
                        Text(med.name, style = MaterialTheme.typography.headlineSmall)
                        // Optional lines such as purpose, the schedule detail and the note are
                        // skipped entirely when null, so items can differ in height.
                        med.purpose?.let { Text("用途：$it", style = MaterialTheme.typography.titleMedium) }
                        MedSchedule.detailLineOf(med)?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
                        // The summary's mainLine depends on today, so the same record can read
                        // differently on different days.
                        Text(MedSchedule.summaryOf(med, today).mainLine, style = MaterialTheme.typography.bodyLarge)
                        med.note?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    }
                    // A divider follows every item, including the last one.
                    HorizontalDivider()
                }
            }
        }
    }
}
